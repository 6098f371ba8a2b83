/*
 * Weekday preset that uses the NunitoBold font, opaque white text, and the same shadow and outline
 * colors as BoldDateWidget.
 */
package app.clock.widget

import android.content.Context
import app.widget.base.BaseWidget

class BoldWeekdayWidget(context: Context) : WeekdayWidget(
    context = context,
    font = BaseWidget.FontFamily.NunitoBold,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF27FFB1.toInt(),
    outlineColor = 0xFF8600EF.toInt()
)

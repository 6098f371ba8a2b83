/*
 * Date preset that uses the NunitoBold font, opaque white text, and fixed opaque shadow and
 * outline colors shared with BoldWeekdayWidget.
 */
package app.clock.widget

import android.content.Context
import app.widget.base.BaseWidget

class BoldDateWidget(context: Context) : DateWidget(
    context = context,
    font = BaseWidget.FontFamily.NunitoBold,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF27FFB1.toInt(),
    outlineColor = 0xFF8600EF.toInt()
)

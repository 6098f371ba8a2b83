/*
 * Weekday preset that draws opaque white text with the same opaque shadow color as CyanDateWidget.
 */
package app.clock.widget

import android.content.Context

class CyanWeekdayWidget(context: Context) : WeekdayWidget(
    context = context,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF0057FF.toInt()
)

/*
 * Weekday preset that draws opaque white text with an opaque black shadow.
 */
package app.clock.widget

import android.content.Context

class WhiteWeekdayWidget(context: Context) : WeekdayWidget(
    context = context,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF000000.toInt()
)

/*
 * Weekday preset that draws the text in opaque black, with outline and shadow left transparent.
 */
package app.clock.widget

import android.content.Context

class BlackWeekdayWidget(context: Context) : WeekdayWidget(
    context = context,
    color = 0xFF000000.toInt()
)

/*
 * Dual box preset that draws the hour, the minute and the am/pm marker all in opaque white.
 */
package app.clock.widget

import android.content.Context

class WhiteDualTimeBoxWidget(context: Context) : DualTimeBoxWidget(
    context = context,
    markerColor = 0xFFFFFFFF.toInt(),
    color = 0xFFFFFFFF.toInt()
)

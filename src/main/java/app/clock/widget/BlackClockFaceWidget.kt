/*
 * Clock face preset that draws black hands and a black ring over a fully transparent fill.
 */
package app.clock.widget

import android.content.Context

class BlackClockFaceWidget(context: Context) : ClockFaceWidget(
    context = context,
    handColor = 0xFF000000.toInt(),
    fillColor = 0x00000000,
    outlineColor = 0xFF000000.toInt()
)

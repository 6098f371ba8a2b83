/*
 * Clock face preset that draws white hands and a white ring over a fully transparent fill.
 */
package app.clock.widget

import android.content.Context

class WhiteClockFaceWidget(context: Context) : ClockFaceWidget(
    context = context,
    handColor = 0xFFFFFFFF.toInt(),
    fillColor = 0x00000000,
    outlineColor = 0xFFFFFFFF.toInt()
)

/*
 * Clock face preset that draws white hands on a disk filled opaque black, with an opaque black
 * ring.
 */
package app.clock.widget

import android.content.Context

class WhiteBackgroundClockFaceWidget(context: Context) : ClockFaceWidget(
    context = context,
    handColor = 0xFFFFFFFF.toInt(),
    fillColor = 0xFF000000.toInt(),
    outlineColor = 0xFF000000.toInt()
)

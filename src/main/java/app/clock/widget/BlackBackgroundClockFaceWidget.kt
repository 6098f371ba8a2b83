/*
 * Clock face preset that draws black hands on a disk filled opaque white, with an opaque white
 * ring.
 */
package app.clock.widget

import android.content.Context

class BlackBackgroundClockFaceWidget(context: Context) : ClockFaceWidget(
    context = context,
    handColor = 0xFF000000.toInt(),
    fillColor = 0xFFFFFFFF.toInt(),
    outlineColor = 0xFFFFFFFF.toInt()
)

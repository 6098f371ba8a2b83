/*
 * Time preset that draws white digits and uses one opaque color for both the shadow and the am/pm
 * marker.
 */
package app.clock.widget

import android.content.Context

class CyanTimeTextWidget(context: Context) : TimeTextWidget(
    context = context,
    markerColor = 0xFF0057FF.toInt(),
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF0057FF.toInt()
)

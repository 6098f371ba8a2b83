/*
 * Time preset that draws white digits with a black shadow and a black am/pm marker.
 */
package app.clock.widget

import android.content.Context

class BlackTimeTextWidget(context: Context) : TimeTextWidget(
    context = context,
    markerColor = 0xFF000000.toInt(),
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF000000.toInt()
)

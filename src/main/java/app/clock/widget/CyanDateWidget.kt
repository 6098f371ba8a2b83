/*
 * Date preset that draws opaque white text with an opaque colored shadow shared with the other
 * Cyan presets.
 */
package app.clock.widget

import android.content.Context

class CyanDateWidget(context: Context) : DateWidget(
    context = context,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF0057FF.toInt()
)

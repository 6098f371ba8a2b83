/*
 * Date preset that draws opaque white text with an opaque black shadow and the default font.
 */
package app.clock.widget

import android.content.Context

class BlackDateWidget(context: Context) : DateWidget(
    context = context,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0xFF000000.toInt()
)

/*
 * Date preset that draws opaque white text with a half-transparent white shadow (alpha 0x7F).
 */
package app.clock.widget

import android.content.Context

class LargeDateWidget(context: Context) : DateWidget(
    context = context,
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0x7FFFFFFF.toInt()
)

/*
 * Date preset that draws the text in opaque white, with outline and shadow left at their
 * transparent defaults.
 */
package app.clock.widget

import android.content.Context

class WhiteDateOutlineWidget(context: Context) : DateWidget(
    context = context,
    color = 0xFFFFFFFF.toInt()
)

/*
 * Date preset that pairs a fully transparent text color with an opaque white shadow.
 */
package app.clock.widget

import android.content.Context

class TransparentDateWidget(context: Context) : DateWidget(
    context = context,
    color = 0x00000000,
    shadowColor = 0xFFFFFFFF.toInt()
)

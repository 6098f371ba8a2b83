/*
 * Time preset with white digits and marker. The literal 0x7FFFFFFF already fits in an Int and
 * gives a half-transparent white shadow.
 */
package app.clock.widget

import android.content.Context

class WhiteTimeTextWidget(context: Context) : TimeTextWidget(
    context = context,
    markerColor = 0xFFFFFFFF.toInt(),
    color = 0xFFFFFFFF.toInt(),
    shadowColor = 0x7FFFFFFF
)

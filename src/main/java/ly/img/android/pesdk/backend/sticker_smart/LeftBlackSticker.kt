/*
 * A weather sticker with black text, the left black icon beside it, and no background box.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

import app.clock.widget.ImageResources

class LeftBlackSticker(context: Context) : SmartWeatherSticker(context, Color.BLACK, ImageResources.iconLeftBlack, iconAlignment = SmartWeatherSticker.Alignment.Left)

/*
 * A weather sticker with white text under the top white icon, with no box and no padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

import app.clock.widget.ImageResources

class TopWhiteSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, ImageResources.iconTopWhite, iconAlignment = SmartWeatherSticker.Alignment.Top)

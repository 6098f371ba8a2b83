/*
 * A weather sticker with white text under the top white icon, on a filled rounded box with 150
 * padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

import app.clock.widget.ImageResources

class TopWhitePaddedSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, ImageResources.iconTopWhite, Int.MAX_VALUE, SmartWeatherSticker.Alignment.Top)

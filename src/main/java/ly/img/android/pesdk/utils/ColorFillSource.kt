package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A colour swatch image: the base image filled with a colour (its shape kept by its alpha), with
 * the overlay image drawn unchanged on top.
 */
class ColorFillSource(private val base: ImageSource, private val overlay: ImageSource) {

    private val baseBitmap: Bitmap? by lazy { base.bitmap }
    private val overlayBitmap: Bitmap? by lazy { overlay.bitmap }

    fun getColoredBitmap(@ColorInt color: Int): Bitmap {
        val shape = baseBitmap ?: return BitmapUtils.createEmptyBitmap()
        val result = Bitmap.createBitmap(shape.width, shape.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(shape, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        })
        overlayBitmap?.let {
            canvas.drawBitmap(it, null, Rect(0, 0, result.width, result.height), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return result
    }
}

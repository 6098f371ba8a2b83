package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Stand-in for the segmentation module (the ML model behind background removal), which can't be
 * had here. It takes the bitmap's top-left pixel for the background and every pixel of another
 * colour for the subject. [lazyProcessFromBitmap] does the work at once (lazy or not) and answers
 * true; the callback set by [setOnSegmentationDone] gets a mask of the bitmap's size, opaque on the
 * subject and transparent elsewhere, and true when the mask holds both subject and background.
 */
class SegmentationHelper {

    private var callback: ((Bitmap, Boolean) -> Unit)? = null

    fun lazyProcessFromBitmap(lazy: Boolean, bitmap: () -> Bitmap): Boolean {
        val source = bitmap()
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        val background = pixels[0]
        for (i in pixels.indices) pixels[i] = if (pixels[i] == background) Color.TRANSPARENT else Color.WHITE
        val mask = Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
        callback?.invoke(mask, Color.WHITE in pixels && Color.TRANSPARENT in pixels)
        return true
    }

    fun setOnSegmentationDone(callback: (Bitmap, Boolean) -> Unit) {
        this.callback = callback
    }

    fun release() {
        callback = null
    }
}

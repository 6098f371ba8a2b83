package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap

/**
 * Stand-in for the segmentation module (the ML model behind background removal), which can't be
 * had here: it finds no mask. [lazyProcessFromBitmap] starts nothing and answers false, so the
 * callback set by [setOnSegmentationDone] is never called.
 */
class SegmentationHelper {

    private var callback: ((Bitmap, Boolean) -> Unit)? = null

    fun lazyProcessFromBitmap(lazy: Boolean, bitmap: () -> Bitmap): Boolean = false

    fun setOnSegmentationDone(callback: (Bitmap, Boolean) -> Unit) {
        this.callback = callback
    }

    fun release() {
        callback = null
    }
}

/*
 * Wraps the segmentation helper so that the class still works when that helper's classes are
 * absent at runtime. The helper is built once, and a NoClassDefFoundError leaves it null. Each
 * call then reaches it through a safe cast and falls back to false or to doing nothing.
 */
package segmentation

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.ai.SegmentationHelper

class SafeSegmentation {

    /**
     * Default callback, kept until setCallback is called.
     */
    private object NoOpSegmentationListener : (Bitmap, Boolean) -> Unit {
        override fun invoke(p1: Bitmap, p2: Boolean) {}
    }

    // Kept untyped so that a missing segmentation module does not break this class
    private val helper: Any? = try {
        SegmentationHelper()
    } catch (e: NoClassDefFoundError) {
        null
    }

    private var callback: (Bitmap, Boolean) -> Unit = NoOpSegmentationListener

    fun processFromBitmap(lazy: Boolean, bitmap: () -> Bitmap): Boolean {
        // With no helper, this returns false and never calls the bitmap supplier.
        return (helper as? SegmentationHelper)?.lazyProcessFromBitmap(lazy, bitmap) ?: false
    }

    fun release() {
        try {
            (helper as? SegmentationHelper)?.release()
        } catch (e: NoClassDefFoundError) {
        }
    }

    fun setCallback(callback: (Bitmap, Boolean) -> Unit) {
        // The callback is still stored below when the helper is missing or fails to take it.
        try {
            (helper as? SegmentationHelper)?.setOnSegmentationDone(callback)
        } catch (e: NoClassDefFoundError) {
        }
        this.callback = callback
    }
}

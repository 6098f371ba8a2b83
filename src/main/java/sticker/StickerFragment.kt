package sticker

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Base Fragment for sticker categories that provide sticker sources to a [StickerListener].
 */
abstract class StickerFragment : Fragment() {
    /**
     * Hook for subclasses; does nothing by default.
     */
    open fun onSetup() {}

    /**
     * This is the result listener to which selectable Sticker options can be provided.
     */
    var listener: StickerListener = NoOpListener()

    /**
     * Default [StickerListener] so that the listener will never be *null*.
     */
    class NoOpListener : StickerListener {
        // Calls are ignored, so callers never need a null check before notifying the listener.
        override fun onSourceChanged(stickerSource: ImageSource) {
            // Do nothing
        }
    }
}

package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import segmentation.SafeSegmentation

/**
 * Whether the background of the edited image can be removed here, told once when the state starts: the
 * segmentation runs on the source image, IS_SUPPORTED when it finds a mask, IS_UNSUPPORTED when it finds
 * none or cannot run (the main menu shows its background removal option only when supported).
 */
class BackgroundRemovalState : ImglyState() {

    override fun onInitialize(stateHandler: StateHandler) {
        super.onInitialize(stateHandler)
        val segmentation = SafeSegmentation()
        segmentation.setCallback { _, found ->
            dispatchEvent(if (found) "BackgroundRemovalState.IS_SUPPORTED" else "BackgroundRemovalState.IS_UNSUPPORTED")
            segmentation.release()
        }
        // A source that gives no bitmap (a video) can't be segmented.
        val bitmap = getStateModel(LoadSettings::class.java).source?.let { ImageSource.create(it).bitmap }
        if (bitmap == null || !segmentation.processFromBitmap(true) { bitmap }) {
            dispatchEvent("BackgroundRemovalState.IS_UNSUPPORTED")
        }
    }
}

package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) : ly.img.android.pesdk.ui.panels.StickerColorToolPanel(stateHandler) {
    companion object {}

    /**
     * Returns 0 when no image sticker is selected; writes are then dropped.
     */
    override fun getColor() = selectedImageSticker?.tintColor ?: 0

    override fun setColor(value: Int) {
        selectedImageSticker?.tintColor = value
    }
}

package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextColorToolPanel(stateHandler) {

    override fun getColor() = getCurrentTextLayerSettings()?.getStickerConfig()?.getForegroundColor() ?: 0

    override fun setColor(value: Int) {
        // Stored in the UI state before touching the layer, which may be absent.
        uiStateText.setForegroundColor(value)
        getCurrentTextLayerSettings()?.also {
            it.getStickerConfig().setForegroundColor(value)
            // Notifies listeners after the config changes so the layer is redrawn.
            it.notifyConfigChanged()
        }
    }

    override fun getColorList() = getTextConfig().getForegroundColorList()

    companion object {}
}

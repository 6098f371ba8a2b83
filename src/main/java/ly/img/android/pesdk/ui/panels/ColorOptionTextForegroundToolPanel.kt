/*
 * Lets the shared text color picker edit the foreground color of text. Reads return 0 when no
 * layer is selected. Writes always reach uiStateText and, when a layer exists, its config, which
 * is then notified.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextColorToolPanel(stateHandler) {

    override fun getColor() = currentTextLayerSettings?.stickerConfig?.foregroundColor ?: 0

    override fun setColor(value: Int) {
        uiStateText.foregroundColor = value
        currentTextLayerSettings?.also {
            it.stickerConfig.foregroundColor = value
            it.notifyConfigChanged()
        }
    }

    override fun getColorList() = textConfig.foregroundColorList

    companion object {}
}

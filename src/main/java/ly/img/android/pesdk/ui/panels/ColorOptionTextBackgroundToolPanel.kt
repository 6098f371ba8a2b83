/*
 * Lets the shared text color picker edit the background color of text. Reads come from the current
 * text layer's config, or 0 when no layer is selected. Writes always go to uiStateText and, when a
 * layer is selected, also to its config, which is then notified.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextColorToolPanel(stateHandler) {

    override fun getColor() = currentTextLayerSettings?.stickerConfig?.backgroundColor ?: 0

    override fun setColor(value: Int) {
        uiStateText.backgroundColor = value
        currentTextLayerSettings?.also {
            it.stickerConfig.backgroundColor = value
            it.notifyConfigChanged()
        }
    }

    override fun getColorList() = textConfig.backgroundColorList

    companion object {

        const val TOOL_ID = "imgly_tool_text_background_color"
    }
}

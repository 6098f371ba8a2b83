/*
 * Color panel for the selected text design layer. It takes its colors from the text design UI
 * config, shows the layer's color and writes a picked color to both the layer and the text design
 * UI state. The layer is captured in preAttach and dropped in onDetached, so colors reach a layer
 * only between those calls.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * This is the implementation of the "imgly_tool_text_design_color" panel.
 */
@Keep
open class TextDesignColorToolPanel
constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private var currentTextDesignLayerSettings: TextDesignLayerSettings? = null
    private val textDesignConfig: UiConfigTextDesign
    private val textDesignUiState: UiStateTextDesign

    init {
        textDesignConfig =
            stateHandler[UiConfigTextDesign::class]
        textDesignUiState =
            stateHandler[UiStateTextDesign::class]
    }

    override fun onDetached() {
        super.onDetached()
        currentTextDesignLayerSettings = null
    }

    override fun preAttach(context: Context?, stateView: View) {
        super.preAttach(context, stateView)
        // Null when the selected layer is not a text design layer, which makes getColor return 0
        // and setColor update only the UI state.
        currentTextDesignLayerSettings = layerListSettings.selectedLayer
                as? TextDesignLayerSettings
    }

    override fun getHistorySettings(): Array<Class<*>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun getColorList(): ArrayList<ColorItem> = textDesignConfig.colorList

    override fun getColor(): Int = currentTextDesignLayerSettings?.color ?: 0

    override fun setColor(color: Int) {
        // The UI state is written first and without any condition, so the choice is recorded even
        // when no layer is captured; saveLocalState follows both writes.
        textDesignUiState.color = color
        currentTextDesignLayerSettings?.color = color
        saveLocalState()
    }

    override fun getHistoryLevel(): Int {
        return -2
    }

    companion object {
        const val TOOL_ID = "imgly_tool_text_design_color"
    }
}

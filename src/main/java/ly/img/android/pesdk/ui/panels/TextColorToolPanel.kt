/*
 * Base color panel for text layers that hands the text UI config and the text UI state to
 * subclasses and records history against the layer list settings. preAttach stores the selected
 * layer when it is a text layer, and onDetached forgets it. Subclasses should therefore read
 * currentTextLayerSettings only while the panel is attached.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

/**
 * **TextColorToolPanel**
 *
 * The **TextColorToolPanel** is the base implementation of the text color panel.
 */
abstract class TextColorToolPanel
(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

  protected val textConfig: UiConfigText = stateHandler[UiConfigText::class]
  protected val uiStateText: UiStateText = stateHandler[UiStateText::class]
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  // Only this class can set it, and it stays null whenever the selected layer is not a text layer.
  protected var currentTextLayerSettings: TextLayerSettings? = null
    private set

  override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

  override fun getHistoryLevel(): Int = -2

  override fun onDetached() {
    super.onDetached()
    currentTextLayerSettings = null
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    currentTextLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings?
  }
}

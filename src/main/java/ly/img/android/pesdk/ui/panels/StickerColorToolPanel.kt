/*
 * Base color panel for image stickers: the color list comes from the sticker UI config, and
 * history is recorded against the layer list settings. preAttach captures the selected layer only
 * when it is an image sticker, and onDetached clears it. Subclasses therefore see
 * selectedImageSticker as non-null only between those two calls.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker

/**
 * **StickerColorToolPanel**
 *
 * The StickerColorToolPanel is the base implementation of the sticker color panel.
 */
abstract class StickerColorToolPanel(stateHandler: StateHandler) :
    ColorOptionToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings =
        stateHandler[LayerListSettings::class]
    private var imageStickerSettings: ImageStickerLayerSettings? = null
    private val stickerConfig: UiConfigSticker =
        stateHandler[UiConfigSticker::class]

    protected val selectedImageSticker: ImageStickerLayerSettings?
        get() = imageStickerSettings

    override fun getColorList(): ArrayList<*> = stickerConfig.stickerColorList

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun getHistoryLevel(): Int {
        return -2
    }

    override fun onDetached() {
        super.onDetached()
        imageStickerSettings = null
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The as? cast yields null when nothing is selected or when the selected layer is another
        // type, such as a text layer.
        imageStickerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings

    }

}

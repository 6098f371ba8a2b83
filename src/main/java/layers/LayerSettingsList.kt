package layers

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings

/**
 * The layers of a [LayerListSettings], from bottom to top.
 */
class LayerSettingsList(@Suppress("UNUSED_PARAMETER") owner: LayerListSettings) : ArrayList<AbsLayerSettings>() {
    /** The index of the top layer, -1 if there is none. */
    fun lastIndex(): Int = size - 1
}

package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * The brush tool's colours and its size and hardness ranges; what is null stays as it is.
 */
class Brush {
    var colors: Array<Color>? = null
    var defaultColor: Color? = null
    var minimumSize: Float? = null
    var maximumSize: Float? = null
    var minimumHardness: Float? = null
    var maximumHardness: Float? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val config = settingsList.getSettingsModel(UiConfigBrush::class.java)
            colors?.let { colors ->
                val list = config.colorList
                list.clear()
                colors.forEach { list.add(ColorItem(null, ColorAsset(it.value))) }
            }
            defaultColor?.let { config.defaultBrushColor = it.value }
            minimumSize?.let { config.minimumSize = it }
            maximumSize?.let { config.maximumSize = it }
            minimumHardness?.let { config.minimumHardness = it }
            maximumHardness?.let { config.maximumHardness = it }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no brush ui
        }
    }
}

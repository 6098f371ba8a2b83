package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The fonts offered by the text tool, in the order given: a font with a file in the app's assets is
 * registered, one without is a registered font looked up by id. Null fonts keep the list as it is.
 */
class Text {
    var fonts: Array<FontElement>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val fonts = fonts ?: return
            val assetConfig = settingsList.getAssetConfig()
            val list = settingsList.getSettingsModel(UiConfigText::class.java).fontList
            val known = ArrayList(list)
            list.clear()
            for (font in fonts) {
                val id = font.identifier ?: throw RuntimeException("Font must have an identifier")
                font.fontURI?.uri?.let { uri ->
                    val path = uri.toString().removePrefix("file:///android_asset/")
                    if (path == uri.toString()) throw RuntimeException("Font $id: fonts are read from the app's assets")
                    assetConfig.addAssets(FontAsset(id, path))
                } ?: assetConfig.findAsset(FontAsset::class.java, id) ?: run { list.clear(); list.addAll(known); throw RuntimeException("No font with id $id") }
                list.add(FontItem(id, font.name ?: font.fontName ?: id))
            }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no text ui
        }
    }
}

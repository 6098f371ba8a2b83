package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem

/**
 * The video clips offered to add to a composition, by category. Null categories keep the
 * library as it is.
 */
class CompositionClass {
    var categories: Array<VideoClipCategory>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val categories = categories ?: return
            val lists = settingsList.getSettingsModel(UiConfigVideoLibrary::class.java).videoClipLists
            lists.clear()
            for (category in categories) {
                lists.add(
                    VideoClipCategoryItem(
                        category.identifier ?: throw RuntimeException("Video clip category must have an identifier"),
                        category.name,
                        category.thumbnailURI?.uri?.let { ImageSource.create(it) },
                        (category.items ?: arrayOf()).map { it.nativeItem }
                    )
                )
            }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no video library
        }
    }
}

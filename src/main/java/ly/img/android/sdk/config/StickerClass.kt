package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.panels.items.GiphyStickerCategoryItem
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

/**
 * The sticker library. Null categories keep the registered ones; a category with the id of a
 * registered one and no items reuses it (with the name and thumbnail given here, if any), the GIF
 * category's id gives the GIF category (with them, if any); any other category is built from its
 * items: stickers with a file are registered as assets, the others are looked up by id.
 */
class StickerClass {
    var categories: Array<StickerCategoryClass>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val categories = categories ?: return
            val uiConfig = settingsList.getSettingsModel(UiConfigSticker::class.java)
            val assetConfig = settingsList.getAssetConfig()
            val list = ArrayList<AbstractIdItem>(categories.size)
            for (category in categories) {
                val id = category.identifier ?: throw RuntimeException("Sticker category must have an identifier")
                val items = category.items
                val item: AbstractIdItem = if (items == null || items.isEmpty() && category.thumbnailURI == null) {
                    val existing = uiConfig.findItemById(id) ?: if (id == "imgly_sticker_category_giphy") {
                        GiphyStickerCategoryItem(category.name ?: "giphy", category.thumbnailURI?.let { ImageSource.create(it.uri) })
                    } else throw RuntimeException("No sticker category with id $id")
                    (existing as? StickerCategoryItem)?.also { found ->
                        category.name?.let { found.name = it }
                        category.thumbnailURI?.let { found.thumbnailSource = ImageSource.create(it.uri) }
                    } ?: existing
                } else {
                    val stickers = ArrayList<ImageStickerItem>(items.size)
                    for (sticker in items) {
                        val stickerId = sticker.identifier ?: throw RuntimeException("Sticker must have an identifier")
                        // A sticker without a file is one that is registered already.
                        val asset = sticker.stickerURI?.let {
                            ImageStickerAsset(stickerId, ImageSource.create(it.uri), sticker.tintMode.toOptionMode()).also { asset -> assetConfig.addAssets(asset) }
                        } ?: assetConfig.findAsset(ImageStickerAsset::class.java, stickerId) as ImageStickerAsset?
                            ?: throw RuntimeException("No sticker with id $stickerId")
                        stickers.add(ImageStickerItem(stickerId, sticker.name, sticker.thumbnailURI?.let { ImageSource.create(it.uri) } ?: asset.source))
                    }
                    StickerCategoryItem(
                        id, category.name,
                        category.thumbnailURI?.let { ImageSource.create(it.uri) } ?: stickers.first().thumbnailSource,
                        stickers
                    )
                }
                category.provider?.applyOn(settingsList, item)
                list.add(item)
            }
            uiConfig.setStickerLists(list)
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no sticker ui
        }
    }

    private fun TintMode?.toOptionMode() = when (this) {
        TintMode.SOLID -> ImageStickerAsset.StickerOptionMode.SOLID_STICKER
        TintMode.COLORIZED -> ImageStickerAsset.StickerOptionMode.COLORIZED_STICKER
        TintMode.ADJUSTMENTS -> ImageStickerAsset.StickerOptionMode.ADJUSTMENT_OPTIONS
        TintMode.NONE, null -> ImageStickerAsset.StickerOptionMode.NO_OPTIONS
    }
}

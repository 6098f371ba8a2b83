package ly.img.android.sdk.config

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    @Test
    fun aStickerCategoryProviderConfiguresTheGifSearchOnlyForTheGiphyCategory() {
        val category = ConfigLoader.ObjectReader(StickerCategoryClass::class.java).readObjectMap(
            mapOf("identifier" to "imgly_sticker_category_giphy", "provider" to mapOf("apiKey" to "key", "rating" to "pg"))
        )
        val list = PhotoEditorSettingsList()
        val giphy = list.getSettingsModel(GiphySettings::class.java)

        category.provider!!.applyOn(list, FolderItem("imgly_sticker_category_emoticons", "", null, mutableListOf<AbstractIdItem>()))
        assertNull(giphy.apiKey)

        category.provider!!.applyOn(list, FolderItem(category.identifier, "", null, mutableListOf<AbstractIdItem>()))
        assertEquals("key", giphy.apiKey)
        assertEquals("pg", giphy.rating)
        assertEquals(Locale.getDefault().language, giphy.language)
    }

    @Test
    fun theStickerLibraryIsBuiltFromItsCategories() {
        val list = PhotoEditorSettingsList()
        fun sticker(config: Map<String, Any?>) =
            ConfigLoader.ObjectReader(StickerClass::class.java).readObjectMap(config).applyOn(list)

        sticker(mapOf("categories" to listOf(mapOf(
            "identifier" to "mine", "name" to "Mine",
            "items" to listOf(mapOf("identifier" to "my_star", "stickerURI" to "stickers/star.png", "tintMode" to "solid"))
        ))))
        val asset = list.getSettingsModel(AssetConfig::class.java).findAsset(ImageStickerAsset::class.java, "my_star") as ImageStickerAsset
        assertEquals("file:///android_asset/stickers/star.png", asset.source.uri.toString())
        assertEquals(ImageStickerAsset.StickerOptionMode.SOLID_STICKER, asset.getOptions())

        val uiConfig = list.getSettingsModel(UiConfigSticker::class.java)
        val mine = uiConfig.findItemById("mine") as StickerCategoryItem
        // A category named again by its id alone is kept and renamed; a sticker named by its id alone is the registered one.
        sticker(mapOf("categories" to listOf(
            mapOf("identifier" to "again", "items" to listOf(mapOf("identifier" to "my_star"))),
            mapOf("identifier" to "mine", "name" to "Renamed")
        )))
        assertEquals(listOf("again", "mine"), uiConfig.stickerLists.map { it.id })
        assertSame(mine, uiConfig.findItemById("mine"))
        assertEquals("Renamed", mine.name)
        assertSame(asset.source, (uiConfig.findItemById("again") as StickerCategoryItem).list[0].thumbnailSource)

        for (unknown in listOf(mapOf("identifier" to "nothing"), mapOf("identifier" to "c", "items" to listOf(mapOf("identifier" to "no_sticker"))))) {
            try {
                sticker(mapOf("categories" to listOf(unknown)))
                fail("accepted $unknown")
            } catch (expected: RuntimeException) {
            }
        }
        assertEquals(listOf("again", "mine"), uiConfig.stickerLists.map { it.id })
    }
}

package ly.img.android.sdk.config

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import org.junit.Assert.assertEquals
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
}

/*
 * Checks that building a PhotoEditorSettingsList fills in the default tool panels, a default font
 * asset and the default sticker categories.
 */
package configs

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetRegistryTest {

    @Test
    fun aNewSettingsListHoldsTheDefaultPanelsAndAssets() {
        val list = PhotoEditorSettingsList()
        // Panels are looked up by id through UiState, after the list above has been constructed.
        assertEquals(MenuToolPanel::class.java, UiState.getPanelData("imgly_tool_mainmenu")!!.panelClass)
        assertEquals(VideoTrimToolPanel::class.java, UiState.getPanelData("imgly_tool_trim")!!.panelClass)
        // The assets live in the AssetConfig model of this list.
        val assets = list.getSettingsModel(AssetConfig::class.java)
        assertTrue(assets.findAsset(FontAsset::class.java, "imgly_font_aleo_bold") != null)
        // The categories are compared as a list, so their order matters as well as their ids.
        assertEquals(
            listOf("imgly_sticker_category_emoticons", "imgly_sticker_category_animated", "imgly_sticker_category_smart"),
            list.getSettingsModel(UiConfigSticker::class.java).stickerLists.map { it.id }
        )
    }
}

package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.view.View
import filterpack.FilterDrawables
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterToolPanelTest {

    @Test
    fun pickedFilterIsKeptOnAcceptAndRevertedOnCancel() {
        // The filters of the list are registered as the configuration registers the built-in ones.
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(
            LutColorFilterAsset("imgly_lut_winter", ImageSource.create(FilterDrawables.lutWinter), 16, 4),
            DuotoneFilterAsset("imgly_duotone_frog", Color.DKGRAY, Color.GREEN)
        )
        PanelTestActivity.register("imgly_tool_filter" to FilterToolPanel::class.java)
        val editor = PanelTestActivity.start(settingsList)
        val menu = editor.stateHandler[UiStateMenu::class]
        val settings = editor.stateHandler[FilterSettings::class]
        menu.setToolById("imgly_tool_filter")
        editor.idle()
        val slider = editor.panelView<SeekSlider>(R.id.seekSlider)
        assertEquals(View.INVISIBLE, slider.visibility)

        // A LUT filter row sets the filter and shows its intensity slider.
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_lut_winter" }
        assertEquals("imgly_lut_winter", settings.filter.id)
        assertEquals(View.VISIBLE, slider.visibility)
        menu.onAcceptClicked()
        editor.idle()
        assertEquals("imgly_lut_winter", settings.filter.id)

        // Opened again, a duotone picked and cancelled goes back to the kept filter.
        menu.setToolById("imgly_tool_filter")
        editor.idle()
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_duotone_frog" }
        assertEquals("imgly_duotone_frog", settings.filter.id)
        menu.onCancelClicked()
        editor.idle()
        assertEquals("imgly_lut_winter", settings.filter.id)

        menu.setToolById("imgly_tool_filter")
        editor.idle()
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_filter_none" }
        assertEquals(FilterAsset.NONE.id, settings.filter.id)
    }
}

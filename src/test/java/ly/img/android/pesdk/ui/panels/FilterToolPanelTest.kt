package ly.img.android.pesdk.ui.panels

import android.view.View
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.R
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
        val editor = EditorScreen.photo()
        val menu = editor.menu
        val settings = editor.stateHandler[FilterSettings::class]
        editor.openFromMenu("imgly_tool_filter")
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
        editor.openFromMenu("imgly_tool_filter")
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_duotone_frog" }
        assertEquals("imgly_duotone_frog", settings.filter.id)
        menu.onCancelClicked()
        editor.idle()
        assertEquals("imgly_lut_winter", settings.filter.id)

        editor.openFromMenu("imgly_tool_filter")
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_filter_none" }
        assertEquals(FilterAsset.NONE.id, settings.filter.id)
    }
}

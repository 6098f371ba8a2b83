/*
 * Robolectric tests drive the photo editor's filter tool through EditorScreen and read the outcome
 * back from FilterSettings. Each test opens the tool from the menu and taps rows of the option
 * list. Accept and cancel are each followed by idle() before the checks. The last test feeds a
 * configuration map to ConfigLoader to add a filter category, then checks that its folder row
 * expands and collapses in place.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.sdk.config.ConfigLoader
import ly.img.android.sdk.config.Configuration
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
        // With no filter picked yet, the intensity slider is hidden, and the test expects
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, slider.visibility)

        // A LUT filter row sets the filter and shows its intensity slider.
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_lut_winter" }
        assertEquals("imgly_lut_winter", settings.filter.id)
        assertEquals(View.VISIBLE, slider.visibility)
        menu.onAcceptClicked()
        // idle() lets the work posted by accept run, so the check reads the settled state.
        editor.idle()
        assertEquals("imgly_lut_winter", settings.filter.id)

        // Opened again, a duotone picked and cancelled goes back to the kept filter.
        editor.openFromMenu("imgly_tool_filter")
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_duotone_frog" }
        assertEquals("imgly_duotone_frog", settings.filter.id)
        // Cancel drops only this session's pick, and the filter kept by the earlier accept comes
        // back.
        menu.onCancelClicked()
        editor.idle()
        assertEquals("imgly_lut_winter", settings.filter.id)

        editor.openFromMenu("imgly_tool_filter")
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_filter_none" }
        assertEquals(FilterAsset.NONE.id, settings.filter.id)
    }

    @Test
    fun aPickedFilterOfAnotherMaximumStartsAtItsMaximum() {
        val editor = EditorScreen.photo()
        val settings = editor.stateHandler[FilterSettings::class]
        editor.openFromMenu("imgly_tool_filter")
        val slider = editor.panelView<SeekSlider>(R.id.seekSlider)
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_lut_winter" }
        slider.drag(0.2f)
        editor.clickItemWhere(R.id.optionList) { (it as FilterItem).id == "imgly_duotone_frog" }
        // The 0.2 dragged on the winter filter is not carried over to the duotone: the settings
        // and the slider both read 0.5.
        assertEquals(0.5f, settings.intensity, 0f)
        assertEquals(0.5f, slider.value, 0f)
    }

    @Test
    fun aConfiguredCategoryOpensAndClosesOnATap() {
        val settingsList = PhotoEditorSettingsList()
        // The map follows the configuration's shape: one filter category, "mine", that holds three
        // filter ids. applyOn writes it into settingsList before the editor is built from it.
        ConfigLoader.ObjectReader(Configuration::class.java).readObjectMap(mapOf("filter" to mapOf("categories" to listOf(mapOf(
            "identifier" to "mine", "name" to "mine",
            "items" to listOf("imgly_lut_winter", "imgly_lut_sin", "imgly_duotone_frog").map { mapOf("identifier" to it) }))))).applyOn(settingsList)
        val editor = EditorScreen.photo(settingsList)
        editor.openFromMenu("imgly_tool_filter")
        // A lambda, so each call reads the adapter's current rows, each cast to AbstractIdItem for
        // its id.
        val rows = { (editor.panelView<RecyclerView>(R.id.optionList).adapter as ItemListAdapter).data.map { (it as AbstractIdItem).id } }
        editor.clickItemWhere(R.id.optionList) { it is FolderItem<*> }
        // Opening the folder inserts its three filters right after it, in configured order.
        assertEquals(listOf("imgly_filter_none", "mine", "imgly_lut_winter", "imgly_lut_sin", "imgly_duotone_frog"), rows())
        editor.clickItemWhere(R.id.optionList) { (it as AbstractIdItem).id == "imgly_lut_sin" }
        assertEquals("imgly_lut_sin", editor.stateHandler[FilterSettings::class].filter.id)
        editor.clickItemWhere(R.id.optionList) { it is FolderItem<*> }
        // A second tap on the folder removes its children, leaving the two top rows.
        assertEquals(listOf("imgly_filter_none", "mine"), rows())
    }
}

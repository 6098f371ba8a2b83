/*
 * Robolectric tests of the editor's main menu cover a tool opened from it, the title bar, and the
 * undo, redo and background removal quick options. quickOption reads a toggle's checked state from
 * the option list's adapter data. shownTexts walks the view tree to list what the title area
 * shows. Both tests start from a fresh photo editor and check the settings objects after each tap.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import adjustment.AdjustmentStrings
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.ResourceIds

@RunWith(RobolectricTestRunner::class)
class MenuToolPanelTest {

    private fun EditorScreen.quickOption(id: Int) =
        (panelView<RecyclerView>(ResourceIds.optionList).adapter as ItemListAdapter).data.first { it is OptionItem && it.id == id } as ToggleOption

    private fun View.shownTexts(): List<String> = when {
        // A view that is not visible hides its whole subtree, so the recursion stops there. Only
        // visible TextViews add their text, in child order.
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
        else -> emptyList()
    }

    @Test
    fun aToolOpensFromTheMenuWithItsTitleAndUndoRedoQuickOptionsStepThroughItsAcceptedChange() {
        val editor = EditorScreen.photo()
        val menu = editor.menu
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        assertFalse(editor.quickOption(0).isChecked)

        editor.openFromMenu("imgly_tool_adjustment")
        // The stack holds the main menu and the opened tool.
        assertEquals(2, menu.toolStack.size)
        assertEquals(listOf(editor.activity.getString(AdjustmentStrings.toolName)),
            editor.activity.findViewById<View>(res.ResourceIds.titleContent).shownTexts())
        // Option 7 of the adjustment list opens the slider that, as the asserts below show, sets
        // brightness.
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 7 }
        editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek).drag(0.9f)
        menu.onAcceptClicked()
        editor.idle()
        val changed = adjustments.brightness
        // After a drag to 90% and accept, brightness is above 0.3. The value is kept to compare
        // against after redo.
        assertTrue(changed > 0.3f)

        // Back in the main menu the undo option is on; undo goes back to the start, redo again to the change.
        assertTrue(editor.quickOption(0).isChecked)
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 0 }
        // Undo restores the starting brightness of 0.
        assertEquals(0f, adjustments.brightness, 0.001f)
        assertTrue(editor.quickOption(1).isChecked)
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 1 }
        assertEquals(changed, adjustments.brightness, 0.001f)
    }

    @Test
    fun onAPhotoWithASubjectTheBackgroundRemovalOptionShowsTurnsItOnCheckedAndUndoTurnsItOff() {
        val editor = EditorScreen.photo()
        val removal = editor.stateHandler[BackgroundRemovalSettings::class]
        // The sample, a blue rectangle on grey, has a subject: the option (4) shows.
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 4 }
        // One tap turns background removal on at once, and its quick option reads as checked.
        assertTrue(removal.removeBackground)
        assertTrue(editor.quickOption(4).isChecked)
        // Undo (0) turns removal off and unchecks option 4 again.
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 0 }
        assertFalse(removal.removeBackground)
        assertFalse(editor.quickOption(4).isChecked)
    }
}

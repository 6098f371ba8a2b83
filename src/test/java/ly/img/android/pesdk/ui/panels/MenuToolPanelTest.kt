package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import resources.ResourceIds

@RunWith(RobolectricTestRunner::class)
class MenuToolPanelTest {

    @Before
    fun registerPanels() = PanelTestActivity.register(
        "imgly_tool_mainmenu" to MenuToolPanel::class.java,
        "imgly_tool_adjustment" to AdjustmentToolPanel::class.java
    )

    /** Starts the editor and lets the root panel attach (its show waits for the first layout pass). */
    private fun start(settingsList: SettingsList) = PanelTestActivity.start(settingsList).also { it.awaitTopPanel() }

    private fun PanelTestActivity.shownTools() =
        (panelView<RecyclerView>(ResourceIds.toolList).adapter as ItemListAdapter).data.map { (it as ToolItem).toolId }

    private fun PanelTestActivity.quickOption(id: Int) =
        (panelView<RecyclerView>(ResourceIds.optionList).adapter as ItemListAdapter).data.first { it is OptionItem && it.id == id } as ToggleOption

    @Test
    fun theMainMenuListsTheToolsOfTheProduct() {
        val photo = start(PhotoEditorSettingsList())
        assertTrue(photo.stateHandler[UiStateMenu::class].currentPanel is MenuToolPanel)
        assertEquals(
            listOf("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus", "imgly_tool_sticker_selection",
                "imgly_tool_text", "imgly_tool_text_design", "imgly_tool_overlay", "imgly_tool_frame", "imgly_tool_brush"),
            photo.shownTools()
        )
    }

    /** The video editor puts its composition and audio tools first (the composition replaces the trim tool). */
    @Test
    fun theVideoEditorsMenuStartsWithItsVideoTools() {
        val video = start(VideoEditorSettingsList())
        assertEquals(listOf("imgly_tool_composition", "imgly_tool_audio_overlay_options", "imgly_tool_transform"), video.shownTools().take(3))
    }

    @Test
    fun aToolOpensFromTheMenuAndUndoRedoQuickOptionsStepThroughItsAcceptedChange() {
        val editor = start(PhotoEditorSettingsList())
        val menu = editor.stateHandler[UiStateMenu::class]
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        assertFalse(editor.quickOption(0).isChecked)

        editor.clickItemWhere(ResourceIds.toolList) { (it as ToolItem).toolId == "imgly_tool_adjustment" }
        assertEquals("imgly_tool_adjustment", menu.currentToolId)
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 7 }
        editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek).drag(0.9f)
        menu.onAcceptClicked()
        editor.idle()
        val changed = adjustments.brightness
        assertTrue(changed > 0.3f)

        // Back in the main menu the undo option is on; undo goes back to the start, redo again to the change.
        assertTrue(editor.quickOption(0).isChecked)
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 0 }
        assertEquals(0f, adjustments.brightness, 0.001f)
        assertTrue(editor.quickOption(1).isChecked)
        editor.clickItemWhere(ResourceIds.optionList) { it is OptionItem && it.id == 1 }
        assertEquals(changed, adjustments.brightness, 0.001f)
    }
}

package ly.img.android.pesdk.ui.panels

import android.os.Looper
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.sdk.config.Brush
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A stroke on the editor's canvas across the image at [y] (relative to the image's top). */
private fun EditorScreen.stroke(y: Float) {
    val image = imageOnScreen()
    drag(image.left + 20f, image.top + y, image.left + 100f, image.top + y)
}

/** Clicks the option with this id in a list of the top panel and lets its animation run. */
private fun EditorScreen.clickOption(listId: Int, id: Int) {
    clickItemWhere(listId) { (it as OptionItem).id == id }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** The brush tool opened from the main menu, after its show animation (from then on it follows the editor's state). */
private fun EditorScreen.openBrush() = openFromMenu("imgly_tool_brush").also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

@RunWith(RobolectricTestRunner::class)
class BrushToolPanelTest {

    private fun EditorScreen.chunks(): List<PaintChunk> = stateHandler[BrushSettings::class].painting.chunks.map { it as PaintChunk }

    @Test
    fun strokesTakeTheSizeAndHardnessOfTheSlidersAndUndoRedoAndCancelApply() {
        val editor = EditorScreen.photo()
        assertTrue(editor.openBrush() is BrushToolPanel)
        editor.stroke(40f)
        assertEquals(1, editor.chunks().size)
        assertEquals(0.05, editor.chunks()[0].brush.size, 1e-6)

        // Size (1): the slider is set to the largest size; hardness (5): to the softest.
        editor.clickOption(R.id.optionList, 1)
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(1f)
        editor.clickOption(R.id.optionList, 5)
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0f)
        editor.idle()
        editor.stroke(60f)
        assertEquals(2, editor.chunks().size)
        assertEquals(0.2, editor.chunks()[1].brush.size, 1e-3)
        assertEquals(0.01, editor.chunks()[1].brush.hardness, 1e-3)
        assertEquals(0.05, editor.chunks()[0].brush.size, 1e-6)

        // Undo (3) takes the last stroke away, redo (2) brings it back.
        editor.clickOption(R.id.quickOptionList, 3)
        assertEquals(1, editor.chunks().size)
        editor.clickOption(R.id.quickOptionList, 2)
        assertEquals(2, editor.chunks().size)

        // Cancel removes the strokes of this session.
        editor.menu.onCancelClicked()
        editor.idle()
        assertTrue(editor.chunks().isEmpty())
        assertTrue(!editor.stateHandler[BrushSettings::class].isInEditMode)
    }

    @Test
    fun theConfiguredDefaultColourAndLargestSizeAreWhatThePanelPaintsWith() {
        val settingsList = PhotoEditorSettingsList()
        ConfigLoader.ObjectReader(Brush::class.java).readObjectMap(
            mapOf("defaultColor" to "#FF0000", "maximumSize" to 0.1, "colors" to listOf("#00FF00", listOf(0, 0, 1)))
        ).applyOn(settingsList)
        val editor = EditorScreen.photo(settingsList)
        editor.openBrush()

        editor.clickOption(R.id.optionList, 1)
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(1f)
        editor.idle()
        editor.stroke(40f)
        assertEquals(0xFFFF0000.toInt(), editor.chunks()[0].brush.type)
        assertEquals(0.1, editor.chunks()[0].brush.size, 1e-3)

        // The colour panel offers the configured colours.
        editor.clickOption(R.id.optionList, 4)
        editor.clickItem(R.id.optionList, 1)
        assertEquals(0xFF0000FF.toInt(), editor.stateHandler[BrushSettings::class].brushColorOrDefault)
    }
}

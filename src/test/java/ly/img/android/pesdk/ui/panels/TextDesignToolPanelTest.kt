/*
 * Drives the photo editor under Robolectric through the text design tool. Text typed into the
 * input and accepted becomes the single text design layer, and the layer's options panel then
 * changes its layout and its colour. Each sub-tool is entered by clicking an option item, changed
 * by clicking an item in its list, and left by accepting and then idling, so the menu has settled
 * before the next click. The same layer object is read throughout, so its fields show each change
 * as it lands. The final undo checks that only the last change is taken back.
 */
package ly.img.android.pesdk.ui.panels

import android.widget.EditText
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignToolPanelTest {

    @Test
    fun anAcceptedTextDesignIsAddedAndItsOptionsChangeItsLayoutAndColour() {
        val editor = EditorScreen.photo()
        val menu = editor.menu
        editor.openFromMenu("imgly_tool_text_design")
        editor.panelView<EditText>(R.id.textInput).setText("Hello design")
        menu.onAcceptClicked()
        // Idling lets the accept be processed, so the layer exists and the options tool is open
        // before either is read.
        editor.idle()
        // The new design is selected and its options open.
        val layer = editor.stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<TextDesignLayerSettings>().single()
        assertEquals("Hello design", layer.text)
        assertEquals("imgly_tool_text_design_options", menu.currentToolId)

        // The layout entry (7) opens the design list; a picked design is the layer's.
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 7 }
        assertEquals("imgly_tool_text_design_layout", menu.currentToolId)
        // This predicate casts without a safe call, so any item in this list that is not a
        // TextDesignItem throws a ClassCastException instead of being skipped.
        editor.clickItemWhere(R.id.listView) { (it as TextDesignItem).layoutId == TextDesignMasked.ID }
        assertEquals(TextDesignMasked.ID, layer.textDesign.idWithoutVersion)
        menu.onAcceptClicked()
        editor.idle()

        // The colour entry (6) opens the colours; a picked colour is the layer's colour.
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 6 }
        assertEquals("imgly_tool_text_design_color", menu.currentToolId)
        editor.clickItemWhere(R.id.optionList) { (it as? ColorItem)?.colorAsset?.getColor() == -1617840 }
        assertEquals(-1617840, layer.color)
        menu.onAcceptClicked()
        editor.idle()

        // Undo (3) takes the last change back: the colour.
        editor.clickItemWhere(R.id.quickOptionList) { (it as? OptionItem)?.id == 3 }
        assertEquals(TextDesignMasked.ID, layer.textDesign.idWithoutVersion)
        // The layout pick is still there and only the colour has gone back, because the undo took
        // back one step.
        assertEquals(-1, layer.color)
    }
}

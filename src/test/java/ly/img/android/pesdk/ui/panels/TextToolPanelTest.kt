package ly.img.android.pesdk.ui.panels

import android.graphics.Paint
import android.widget.EditText
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextToolPanelTest {

    private val EditorScreen.texts
        get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<TextLayerSettings>()

    /** Opens the text tool from the main menu, types the text and leaves the tool, accepting or cancelling. */
    private fun EditorScreen.enterText(text: String, accept: Boolean) {
        openFromMenu("imgly_tool_text")
        panelView<EditText>(R.id.textInput).setText(text)
        leave(accept)
    }

    private fun EditorScreen.leave(accept: Boolean) {
        if (accept) menu.onAcceptClicked() else menu.onCancelClicked()
        idle()
    }

    @Test
    fun anAcceptedTextBecomesALayerWhoseOptionsChangeItsAlignmentFontAndColours() {
        val editor = EditorScreen.photo()
        val menu = editor.menu
        editor.enterText("Not this", accept = false)
        assertTrue(editor.texts.isEmpty())
        // An accepted text is a new layer; it is selected and its options open.
        editor.enterText("Hello world", accept = true)
        val layer = editor.texts.single()
        assertEquals("Hello world", layer.stickerConfig.text)
        assertEquals("imgly_tool_text_options", menu.currentToolId)

        // The alignment option (5) steps the text's alignment on.
        val before = layer.stickerConfig.align
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 5 }
        assertEquals(Paint.Align.values()[(before.ordinal + 1) % 3], layer.stickerConfig.align)

        // The font option (2) opens the fonts; a picked font is the text's font.
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 2 }
        assertEquals("imgly_tool_text_font", menu.currentToolId)
        editor.clickItemWhere(R.id.fontList) { (it as FontItem).fontId == "imgly_font_lobster" }
        assertEquals("imgly_font_lobster", layer.stickerConfig.font.id)
        editor.leave(accept = true)

        // The colour options (3 text, 4 background) open the colours; a picked colour is the text's.
        val red = 0xFFE75050.toInt()
        for ((option, tool) in listOf(3 to "imgly_tool_text_foreground_color", 4 to "imgly_tool_text_background_color")) {
            editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == option }
            assertEquals(tool, menu.currentToolId)
            editor.clickItemWhere(R.id.optionList) { (it as? ColorItem)?.colorAsset?.getColor() == red }
            editor.leave(accept = true)
        }
        assertEquals(red, layer.stickerConfig.foregroundColor)
        assertEquals(red, layer.stickerConfig.backgroundColor)

        // Undo (11) takes the last change back: the background colour.
        editor.clickItemWhere(R.id.quickOptionList) { (it as? OptionItem)?.id == 11 }
        assertEquals(red, layer.stickerConfig.foregroundColor)
        assertEquals(0, layer.stickerConfig.backgroundColor)
    }
}

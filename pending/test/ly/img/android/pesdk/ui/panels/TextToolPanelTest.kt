package ly.img.android.pesdk.ui.panels

import android.graphics.Paint
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextToolPanelTest {

    private fun host() = PanelTestHost(
        PhotoEditorSettingsList(), mapOf(
            "imgly_tool_text" to TextToolPanel::class.java,
            "imgly_tool_text_options" to TextOptionToolPanel::class.java,
            "imgly_tool_text_font" to TextFontOptionToolPanel::class.java,
            "imgly_tool_text_foreground_color" to ColorOptionTextForegroundToolPanel::class.java,
            "imgly_tool_text_background_color" to ColorOptionTextBackgroundToolPanel::class.java
        )
    )

    private val PanelTestHost.texts get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<TextLayerSettings>()

    /** The list of the panel on top of the tool stack, attached as the ToolContainer attaches it. */
    private fun PanelTestHost.list(id: Int): RecyclerView {
        val panel = menu.currentPanel
        if (!panel.isAttached) {
            panel.attach(container)
            idle()
        }
        return panel.panelView.findViewById(id)
    }

    private fun PanelTestHost.addText(text: String): TextLayerSettings {
        open("imgly_tool_text")
        container.findViewById<EditText>(R.id.textInput).setText(text)
        menu.onAcceptClicked()
        idle()
        return texts.single()
    }

    @Test
    fun anAcceptedTextBecomesATextLayerWithTheTypedText() {
        val host = host()
        val layer = host.addText("Hello world")
        assertEquals("Hello world", layer.stickerConfig.text)
        assertTrue(host.stateHandler[LayerListSettings::class].selectedLayer === layer)
    }

    @Test
    fun theTextOptionsChangeTheAlignmentTheFontAndTheColours() {
        val host = host()
        val layer = host.addText("Hello")
        val config = layer.stickerConfig

        // The alignment option (5) steps to the next alignment.
        host.open("imgly_tool_text_options")
        val before = config.align
        host.clickItem(host.list(R.id.optionList)) { (it as? OptionItem)?.id == 5 }
        val next = mapOf(Paint.Align.LEFT to Paint.Align.CENTER, Paint.Align.CENTER to Paint.Align.RIGHT, Paint.Align.RIGHT to Paint.Align.LEFT)
        assertEquals(next[before], config.align)

        // The font option (2) opens the font list; a picked font is the layer's font.
        host.clickItem(host.list(R.id.optionList)) { (it as? OptionItem)?.id == 2 }
        assertEquals("imgly_tool_text_font", host.menu.currentToolId)
        host.clickItem(host.list(R.id.fontList)) { (it as FontItem).fontId == "imgly_font_lobster" }
        assertEquals("imgly_font_lobster", config.font.id)
        host.menu.onAcceptClicked()
        host.idle()

        // The colour options (3, 4) open the colour lists; a picked colour is the layer's colour.
        for ((option, tool) in listOf(3 to "imgly_tool_text_foreground_color", 4 to "imgly_tool_text_background_color")) {
            host.clickItem(host.list(R.id.optionList)) { (it as? OptionItem)?.id == option }
            assertEquals(tool, host.menu.currentToolId)
            host.clickItem(host.list(R.id.optionList)) {
                it is ColorItem && it !is ColorPipetteItem && it.colorAsset.color == 0xFFE75050.toInt()
            }
            assertEquals(0xFFE75050.toInt(), if (option == 3) config.foregroundColor else config.backgroundColor)
            host.menu.onAcceptClicked()
            host.idle()
        }
    }
}

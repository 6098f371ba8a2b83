package ly.img.android.pesdk.ui.panels

import android.graphics.Paint
import android.os.Looper
import android.widget.EditText
import java.time.Duration
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextToolPanelTest {

    private fun start(): PanelTestActivity {
        PanelTestActivity.register(
            "imgly_tool_text" to TextToolPanel::class.java,
            "imgly_tool_text_options" to TextOptionToolPanel::class.java,
            "imgly_tool_text_font" to TextFontOptionToolPanel::class.java,
            "imgly_tool_text_foreground_color" to ColorOptionTextForegroundToolPanel::class.java,
            "imgly_tool_text_background_color" to ColorOptionTextBackgroundToolPanel::class.java
        )
        // The offered fonts are registered with their files, as the configuration registers them.
        val settingsList = PhotoEditorSettingsList()
        val files = RuntimeEnvironment.getApplication().assets.list("fonts")!!
        val fonts = settingsList.getSettingsModel(AssetConfig::class.java).getConfigMap(FontAsset::class.java)
        for (item in settingsList.getSettingsModel(UiConfigText::class.java).fontList) {
            fonts.add(FontAsset(item.fontId, "fonts/" + files.first { it.startsWith(item.fontId + ".") }))
        }
        return PanelTestActivity.start(settingsList)
    }

    private val PanelTestActivity.texts
        get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<TextLayerSettings>()

    /** Types the text into the text tool and leaves it, accepting or cancelling. */
    private fun PanelTestActivity.enterText(text: String, accept: Boolean) {
        val menu = stateHandler[UiStateMenu::class]
        menu.setToolById("imgly_tool_text")
        idle()
        panelView<EditText>(R.id.textInput).setText(text)
        leave(accept)
    }

    /** Leaves the top tool and lets its exit animation end, so the panel below is on top again. */
    private fun PanelTestActivity.leave(accept: Boolean) {
        val menu = stateHandler[UiStateMenu::class]
        if (accept) menu.onAcceptClicked() else menu.onCancelClicked()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test
    fun anAcceptedTextBecomesATextLayerAndACancelledOneLeavesNothing() {
        val editor = start()
        editor.enterText("Not this", accept = false)
        assertTrue(editor.texts.isEmpty())

        editor.enterText("Hello world", accept = true)
        assertEquals("Hello world", editor.texts.single().stickerConfig.text)
    }

    @Test
    fun theTextOptionsChangeTheAlignmentTheFontAndTheColoursOfTheSelectedText() {
        val editor = start()
        editor.enterText("Hello", accept = true)
        val layer = editor.texts.single()
        val menu = editor.stateHandler[UiStateMenu::class]
        editor.stateHandler[LayerListSettings::class].setSelectedLayer(layer)
        menu.setToolById("imgly_tool_text_options")
        editor.idle()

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
    }
}

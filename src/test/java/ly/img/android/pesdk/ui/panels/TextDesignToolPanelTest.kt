package ly.img.android.pesdk.ui.panels

import android.widget.EditText
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu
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
    fun anAcceptedTextDesignIsAddedAndItsLayoutAndColourChange() {
        PanelTestActivity.register(
            "imgly_tool_text_design" to TextDesignToolPanel::class.java,
            "imgly_tool_text_design_options" to TextDesignOptionToolPanel::class.java,
            "imgly_tool_text_design_layout" to TextDesignLayoutToolPanel::class.java,
            "imgly_tool_text_design_color" to TextDesignColorToolPanel::class.java
        )
        // The designs are registered as the configuration registers them.
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(TextDesignBlocks(), TextDesignMasked())
        val editor = PanelTestActivity.start(settingsList)
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.setToolById("imgly_tool_text_design")
        editor.idle()
        editor.panelView<EditText>(R.id.textInput).setText("Hello design")
        menu.onAcceptClicked()
        editor.idle()
        val layer = editor.stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<TextDesignLayerSettings>().single()
        assertEquals("Hello design", layer.text)

        // The options' layout entry (7) opens the design list; a picked design is the layer's.
        editor.stateHandler[LayerListSettings::class].setSelectedLayer(layer)
        menu.setToolById("imgly_tool_text_design_options")
        editor.idle()
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 7 }
        assertEquals("imgly_tool_text_design_layout", menu.currentToolId)
        editor.clickItemWhere(R.id.listView) { (it as TextDesignItem).layoutId == TextDesignMasked.ID }
        assertEquals(TextDesignMasked.ID, layer.textDesign.idWithoutVersion)
        menu.onAcceptClicked()
        editor.idle()

        // The colour entry (6) opens the colours; a picked colour is the layer's colour.
        editor.clickItemWhere(R.id.optionList) { (it as? OptionItem)?.id == 6 }
        assertEquals("imgly_tool_text_design_color", menu.currentToolId)
        editor.clickItemWhere(R.id.optionList) { (it as? ColorItem)?.colorAsset?.getColor() == -1617840 }
        assertEquals(-1617840, layer.color)
    }
}

package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorOptionBrushToolPanelTest {

    @Test
    fun aPickedColourBecomesTheBrushColour() {
        PanelTestActivity.register("imgly_tool_brush_color" to ColorOptionBrushToolPanel::class.java)
        val editor = PanelTestActivity.start(PhotoEditorSettingsList())
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.pushToolById("imgly_tool_brush_color")
        editor.idle()

        // Colours: pipette, white, gray, black, ...
        editor.clickItem(R.id.optionList, 3)
        assertEquals(Color.BLACK, editor.stateHandler[BrushSettings::class].brushColorOrDefault)
        menu.onAcceptClicked()
        editor.idle()
        assertEquals(Color.BLACK, editor.stateHandler[BrushSettings::class].brushColorOrDefault)
    }
}

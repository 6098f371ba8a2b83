package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorOptionBrushToolPanelTest {

    @Test
    fun aPickedColourAndThePipettesColourBecomeTheBrushColour() {
        val editor = EditorScreen.photo()
        val brush = editor.stateHandler[BrushSettings::class]
        editor.openFromMenu("imgly_tool_brush")
        // The brush's colour option (4) opens the colour panel.
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 4 }
        assertTrue(editor.menu.currentPanel is ColorOptionBrushToolPanel)

        // Colours: pipette, white, gray, black, ...
        editor.clickItem(R.id.optionList, 3)
        assertEquals(Color.BLACK, brush.brushColorOrDefault)

        // The pipette turns on on the image; the colour it samples there becomes the brush colour (the sample is
        // handed to the pipette's state here: nothing in the tree reads the preview's pixels for it yet).
        val pipette = editor.stateHandler[ColorPipetteState::class]
        editor.clickItem(R.id.optionList, 0)
        assertTrue(pipette.isActivated)
        pipette.updateSampleBitmap(intArrayOf(0xFF336699.toInt()), 1, 1)
        pipette.applySampledColor()
        editor.idle()
        assertEquals(0xFF336699.toInt(), brush.brushColorOrDefault)

        // Accept returns to the brush, whose colour option shows the colour.
        editor.menu.onAcceptClicked()
        editor.idle()
        assertTrue(editor.menu.currentPanel is BrushToolPanel)
        assertTrue(!pipette.isActivated)
        assertEquals(0xFF336699.toInt(), brush.brushColorOrDefault)
        val option = editor.stateHandler[UiConfigBrush::class].optionList.first { it.id == 4 } as BrushColorOption
        assertEquals(0xFF336699.toInt(), option.color)
    }
}

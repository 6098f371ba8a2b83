package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import app.license.ViewIds
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.views.LayerCanvasView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.ThreadUtils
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
        editor.clickItem(R.id.optionList, 1)
        assertEquals(Color.WHITE, brush.brushColorOrDefault)

        // The pipette turns on, centred on the image; the editor's next frame gives it the colour there, which
        // becomes the brush colour (the GL stand-in draws nothing, so the frame reads as zeros: opaque black).
        val pipette = editor.stateHandler[ColorPipetteState::class]
        editor.clickItem(R.id.optionList, 0)
        assertTrue(pipette.isActivated)
        val image = editor.imageOnScreen()
        assertEquals(image.centerX() to image.centerY(), pipette.pointerX to pipette.pointerY)
        val preview = editor.activity.findViewById<LayerCanvasView>(ViewIds.canvasView)
        preview.requestRender()
        preview.refresh()
        ThreadUtils.glThread().runSynchronously {}
        editor.idle()
        assertEquals(Color.BLACK, brush.brushColorOrDefault)

        // Accept returns to the brush, whose colour option shows the colour.
        editor.menu.onAcceptClicked()
        editor.idle()
        assertTrue(editor.menu.currentPanel is BrushToolPanel)
        assertTrue(!pipette.isActivated)
        assertEquals(Color.BLACK, brush.brushColorOrDefault)
        val option = editor.stateHandler[UiConfigBrush::class].optionList.first { it.id == 4 } as BrushColorOption
        assertEquals(Color.BLACK, option.color)
    }
}

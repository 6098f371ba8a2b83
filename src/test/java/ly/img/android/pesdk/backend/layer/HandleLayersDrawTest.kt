/*
 * Loads a 400 x 200 image, sets a UI layer up at that size, draws its onDrawUI output onto a
 * transparent bitmap, and then checks where ink appears. Three layers are covered: the crop layer,
 * the focus layer in radial mode and the colour pipette layer, each fetched through
 * getOrCreateLayer on its settings or state model.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import app.license.ProductType
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.layer.base.LayerBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The UI layers draw their handles where the settings put them (the image shown unscaled at 400x200). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HandleLayersDrawTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each call creates image.png in the rule's folder, and TemporaryFolder refuses a name that
     * already exists, so this can run only once per test.
     */
    private fun editor(): StateHandler {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        val file = folder.newFile("image.png")
        file.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val loadState = handler.getStateModel(LoadState::class.java)
        loadState.loadSource()
        handler.getSettingsModel(TransformSettings::class.java).applyLoadState(loadState)
        return handler
    }

    /**
     * The bitmap starts fully transparent, so any pixel with alpha above zero was drawn by the
     * layer.
     */
    private fun draw(layer: LayerBase): Bitmap {
        layer.setImageRect(Rect(0, 0, 400, 200))
        layer.onSizeChanged(400, 200)
        layer.onActivated()
        return Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).also { layer.onDrawUI(Canvas(it)) }
    }

    /** Whether anything is drawn in the square of the given radius around (x, y). */
    private fun Bitmap.inkAround(x: Int, y: Int, radius: Int) =
        (x - radius..x + radius).any { px -> (y - radius..y + radius).any { py -> Color.alpha(getPixel(px, py)) != 0 } }

    @Test
    fun cropHandlesAreDrawnAtTheCornersOfTheCrop() {
        val handler = editor()
        val transform = handler.getSettingsModel(TransformSettings::class.java)
        val bitmap = draw(transform.getOrCreateLayer() as CropLayer)

        // Radius 2 scans a 5 x 5 square: 0..4 here and 395..399 by 195..199 below, both inside the
        // bitmap as getPixel requires.
        assertTrue(bitmap.inkAround(2, 2, 2))
        assertTrue(bitmap.inkAround(397, 197, 2))
        // The crop spans the whole image, so its handles sit at the corners and the middle stays
        // clear.
        assertEquals(0, Color.alpha(bitmap.getPixel(150, 60)))
    }

    @Test
    fun focusHandlesAreDrawnAroundTheFocusPoint() {
        val handler = editor()
        val focus = handler.getSettingsModel(FocusSettings::class.java)
        focus.focusMode = FocusSettings.MODE.RADIAL
        // The centre (0.25, 0.5) lands at (100, 100) in the 400 x 200 image; with a radius of 0.1
        // * 400 = 40 px, the circle crosses the centre row at x = 60 and x = 140.
        focus.updateFocus(0.25, 0.5, 0f, 0.1, 0.2)
        val layer = focus.getOrCreateLayer() as FocusLayer
        layer.showFocus()
        val bitmap = draw(layer)

        // The inner circle (a tenth of the image width) around the focus point, nothing far right of it.
        assertTrue(bitmap.inkAround(60, 100, 2))
        assertTrue(bitmap.inkAround(140, 100, 2))
        assertTrue((150 until 400).none { x -> (0 until 200).any { y -> Color.alpha(bitmap.getPixel(x, y)) != 0 } })
    }

    @Test
    fun pipetteIsDrawnAtItsPointer() {
        val handler = editor()
        val pipette = handler.getStateModel(ColorPipetteState::class.java)
        pipette.setPipettePosition(300f, 100f)
        handler.getSettingsModel(ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java).setSelectedLayer(pipette)
        val bitmap = draw(pipette.getOrCreateLayer() as ColorPipetteLayer)

        // Radius 1 checks the 3 x 3 square around the pointer set above, and (100, 100), far to
        // its left, must stay clear.
        assertTrue(bitmap.inkAround(300, 100, 1))
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 100)))
    }
}

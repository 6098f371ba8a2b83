package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.opengl.GLUtils
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.license.ProductType
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ly.img.android.pesdk.utils.TouchGesture
import render.PooledRect
import java.io.File

/** Keeps a copy of the last bitmap uploaded to a texture: what the GPU would get. */
@Implements(GLUtils::class)
class ShadowUploadedBitmap {
    companion object {
        var last: Bitmap? = null

        @JvmStatic
        @Implementation
        fun texImage2D(target: Int, level: Int, bitmap: Bitmap, border: Int) {
            last = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowUploadedBitmap::class])
class TextLayerTest {

    private fun handler(): StateHandler {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        // A 200 x 100 image, shown unscaled (no canvas view): screen and image coordinates agree.
        val file = File.createTempFile("source", ".png")
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        handler.getStateModel(LoadState::class.java).loadSource()
        return handler
    }

    private fun addText(handler: StateHandler): Pair<TextLayerSettings, LayerConstants> {
        val config = TextStickerConfig("Hello", Paint.Align.CENTER, FontAsset.SYSTEM_FONT, Color.RED, Color.TRANSPARENT)
        val settings = handler.createState(TextLayerSettings::class.java, config)
        // Placed as a saved layer is in an export (no editor shown): in the middle, the box half
        // the image width, 1000 layout units (the text size) a tenth of it.
        settings.setPosition(0.5, 0.5, 0f, 0.5, 0.1)
        handler.getSettingsModel(LayerListSettings::class.java).addAndSelectLayer(settings)
        val layer = settings.layer as LayerConstants
        layer.setImageRect(Rect(0, 0, 200, 100))
        shadowOf(Looper.getMainLooper()).idle()
        return settings to layer
    }

    private fun drawExport(layer: LayerConstants): Bitmap {
        ShadowUploadedBitmap.last = null
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        layer.glDrawLayer(request)
        shadowOf(Looper.getMainLooper()).idle()
        return assertNotNull(ShadowUploadedBitmap.last).let { ShadowUploadedBitmap.last!! }
    }

    /** The bounding box of the red pixels, or null. */
    private fun redBounds(bitmap: Bitmap): Rect? {
        var bounds: Rect? = null
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val pixel = bitmap.getPixel(x, y)
            if (Color.alpha(pixel) > 128 && Color.red(pixel) > 128 && Color.green(pixel) < 100) {
                bounds = (bounds ?: Rect(x, y, x + 1, y + 1)).apply { union(x, y) }
            }
        }
        return bounds
    }

    @Test
    fun anAddedTextIsDrawnInItsColourInTheMiddleOfTheExport() {
        val (_, layer) = addText(handler())
        val export = drawExport(layer)
        assertEquals(200, export.width)
        assertEquals(100, export.height)
        val text = redBounds(export)!!
        // About 20 px high, centred (the alignment) in the box around the sprite position.
        assertTrue("text at $text", text.width() > 20 && text.height() in 8..24)
        assertEquals(100f, text.exactCenterX(), 10f)
        assertEquals(50f, text.exactCenterY(), 10f)
    }

    @Test
    fun aFlippedTextIsMirroredAboutItsCentre() {
        val (settings, layer) = addText(handler())
        val plain = drawExport(layer)
        settings.flipHorizontal()
        val flipped = drawExport(layer)
        // The sprite centre is the image centre (x = 100): a red pixel at x shows at 199 - x.
        fun red(bitmap: Bitmap, x: Int, y: Int) = bitmap.getPixel(x, y).let { Color.alpha(it) > 128 && Color.red(it) > 128 }
        var red = 0
        var mirrored = 0
        var same = 0
        for (y in 0 until 100) for (x in 0 until 200) {
            if (!red(flipped, x, y)) continue
            red++
            if (red(plain, 199 - x, y)) mirrored++
            if (red(plain, x, y)) same++
        }
        assertTrue(red > 50)
        assertTrue("$mirrored of $red mirrored", mirrored > red * 0.8)
        assertTrue("$same of $red unchanged", same < red * 0.8)
    }

    @Test
    fun aNewTextInTheShownEditorIsPlacedInTheMiddleAndMovesByTouch() {
        val handler = handler()
        // The 200 x 100 image shows at twice its size on a 400 x 200 canvas.
        val view = View(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 400, 200)
        handler.getStateModel(EditorShowState::class.java).setCanvasView(view)
        val settings = handler.createState(TextLayerSettings::class.java,
            TextStickerConfig("Hello world", Paint.Align.LEFT, FontAsset.SYSTEM_FONT, Color.RED, Color.TRANSPARENT))
        handler.getSettingsModel(LayerListSettings::class.java).addAndSelectLayer(settings)
        val layer = settings.layer as LayerConstants
        layer.setImageRect(Rect(0, 0, 400, 200))
        shadowOf(Looper.getMainLooper()).idle()

        // In the middle, the text a twentieth of the shorter stage side (10 px on screen, 5 in the
        // image), the box fitted to the text.
        assertEquals(0.5, settings.scrollX, 1e-3)
        assertEquals(0.5, settings.scrollY, 1e-3)
        assertEquals(0.025, settings.stickerHeight, 1e-3)
        assertTrue(settings.stickerWidth > 0.05 && settings.stickerWidth < 0.5)

        // The selected text shows its frame around it (the text is about 50 px wide), nothing far off.
        val ui = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        layer.onDrawUI(Canvas(ui))
        val drawn = (0 until 400).filter { x -> (0 until 200).any { y -> Color.alpha(ui.getPixel(x, y)) > 0 } }
        assertTrue("frame columns $drawn", drawn.isNotEmpty() && drawn.first() in 130..185 && drawn.last() in 215..270)

        // A finger drags it 40 px (20 image px) to the right.
        fun touch(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
            val gesture = TouchGesture.obtain(event)
            layer.onMotionEvent(gesture)
            gesture.recycle()
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 200f, 100f)
        touch(MotionEvent.ACTION_MOVE, 240f, 100f)
        touch(MotionEvent.ACTION_UP, 240f, 100f)
        assertEquals(0.6, settings.scrollX, 1e-3)
        assertEquals(0.5, settings.scrollY, 1e-3)
    }

    @Test
    fun aLongNewTextWrapsAtTheWidthOfTheStage() {
        val handler = handler()
        // The 200 x 100 image shows at twice its size on a 400 x 200 canvas.
        val view = View(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 400, 200)
        handler.getStateModel(EditorShowState::class.java).setCanvasView(view)
        val settings = handler.createState(TextLayerSettings::class.java,
            TextStickerConfig("A text much longer than the stage is wide ".repeat(3), Paint.Align.LEFT, FontAsset.SYSTEM_FONT, Color.RED, Color.TRANSPARENT))
        handler.getSettingsModel(LayerListSettings::class.java).addAndSelectLayer(settings)
        (settings.layer as LayerConstants).setImageRect(Rect(0, 0, 400, 200))
        shadowOf(Looper.getMainLooper()).idle()
        // The box is as wide as the stage (400 px on screen, the whole 200 px of the image).
        assertEquals(1.0, settings.stickerWidth, 0.02)
    }
}

/*
 * Adds a text design layer with the text "Hello world" and checks two things: its layer lays the
 * text out with an aspect above 1, and a one-finger drag moves it. The font asset is registered on
 * AssetConfig and the position is set before the settings go into the layer list. The image rect
 * is set on the layer before its first draw.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import app.license.ProductType
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.utils.TouchGesture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import render.PooledRect
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TextDesignLayerTest {

    /**
     * The event and its gesture wrapper are pooled, so both are recycled after delivery.
     */
    private fun touch(layer: TextDesignLayer, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        val gesture = TouchGesture.obtain(event)
        layer.onMotionEvent(gesture)
        gesture.recycle()
        event.recycle()
    }

    @Test
    fun anAddedTextDesignGetsItsLayerWhichLaysOutTheTextAndMovesByTouch() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        // A 200 x 100 image, shown unscaled (no canvas view): screen and image coordinates agree.
        val file = File.createTempFile("source", ".png")
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        handler.getStateModel(LoadState::class.java).loadSource()
        handler.getStateModel(AssetConfig::class.java).addAssets(FontAsset("imgly_font_outfit_bold", "fonts/imgly_font_outfit_bold.ttf"))

        val settings = TextDesignLayerSettings(TextDesignBlocks())
        settings.text = "Hello world"
        // Starts the text centred at (0.5, 0.5), unrotated, at size 0.25; the drag assertions
        // compare against these values.
        settings.setPosition(0.5, 0.5, 0f, 0.25)
        handler.getSettingsModel(LayerListSettings::class.java).addAndSelectLayer(settings)
        val layer = settings.layer as TextDesignLayer
        layer.setImageRect(Rect(0, 0, 200, 100))

        // The layer lays out the text and draws it into its texture (its aspect reaches the
        // settings); the texture is uploaded at its first use, so this first frame is incomplete.
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        // The return value is not checked here; only the aspect that the layout passes to the
        // settings is.
        layer.glDrawLayer(request)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.aspect > 1.0)

        touch(layer, MotionEvent.ACTION_DOWN, 100f, 50f)
        touch(layer, MotionEvent.ACTION_MOVE, 130f, 50f)
        touch(layer, MotionEvent.ACTION_UP, 130f, 50f)
        // 30 px of the 200 px image width is 0.15, so x moves from 0.5 to 0.65, while y and the
        // size are unchanged.
        assertEquals(0.65, settings.scrollX, 1e-3)
        assertEquals(0.5, settings.scrollY, 1e-3)
        assertEquals(0.25, settings.size, 1e-3)
    }
}

/*
 * Checks that choosing an overlay, then changing its blend mode and intensity on OverlaySettings,
 * notifies registered OverlayStateTarget callbacks in order and makes the OverlayLayer drawable. A
 * small Target records each callback name, and the test compares the whole recorded list.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import blend.BlendMode
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import render.PooledRect

@RunWith(RobolectricTestRunner::class)
class OverlayLayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Once registered with the handler, it collects callback names in arrival order, so a single
     * assertion checks both which callbacks ran and their order.
     */
    private class Target : OverlayStateTarget {
        val calls = ArrayList<String>()
        override fun refreshOverlay() {
            calls.add("overlay")
        }

        override fun refreshBlending() {
            calls.add("blending")
        }
    }

    @Test
    fun theBlendModeAndIntensityOfTheSettingsReachTheOverlayLayer() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = handler.getSettingsModel(OverlaySettings::class.java)
        val layer = settings.getOrCreateLayer() as OverlayLayer
        val target = Target()
        handler.registerCallbacks(target)
        // Before any overlay asset is set, the layer has nothing to draw.
        assertFalse(layer.isDrawable())

        val file = folder.newFile()
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .also { bitmap -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val asset = OverlayAsset("imgly_overlay_test", ImageSource.create(file), BlendMode.SCREEN, 0.7f)
        settings.setOverlayAsset(asset)
        settings.setBlendMode(BlendMode.MULTIPLY)
        settings.setIntensity(0.5f)

        // The three setter calls give one "overlay" entry followed by two "blending" entries, and
        // the MULTIPLY set afterwards replaces the asset's own SCREEN mode.
        assertEquals(listOf("overlay", "blending", "blending"), target.calls)
        assertEquals(BlendMode.MULTIPLY, settings.getBlendMode())
        assertTrue(layer.isDrawable())

        // The layer blends over the image composed so far, as the layer-combine operation hands it in.
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        // This draw takes a second argument, a 200 x 100 frame buffer texture that matches the
        // request size.
        assertTrue(layer.glDrawLayer(request, GlFrameBufferTexture(200, 100)))
    }
}

/*
 * Adds an image sticker to the layer list and checks that its layer draws, moves under one finger
 * and scales under two. It also checks that the video product type gives a sticker the animated GL
 * layer instead. The touch helper builds multi-pointer MotionEvents from x, y pairs, so one
 * function serves both one-finger drags and two-finger pinches. Positions are read back from the
 * settings as fractions of the image.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import app.license.ProductType
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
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
class ImageStickerLayerTest {

    /**
     * points holds x, y pairs, one per pointer, and pointer ids run 0, 1, ... in that order; the
     * integer division drops any odd trailing value.
     */
    private fun touch(layer: ImageStickerLayer, action: Int, vararg points: Float) {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        val event = MotionEvent.obtain(0L, 0L, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        val gesture = TouchGesture.obtain(event)
        layer.onMotionEvent(gesture)
        gesture.recycle()
        event.recycle()
    }

    @Test
    fun anAddedStickerGetsItsLayerWhichMovesAndScalesByTouch() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        // A 200 x 100 image, shown unscaled (no canvas view): screen and image coordinates agree.
        val file = File.createTempFile("source", ".png")
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        handler.getStateModel(LoadState::class.java).loadSource()

        val settings = ImageStickerLayerSettings(ImageStickerAsset("sticker", ImageSource.create(R.drawable.imgly_icon_wait)))
        handler.getSettingsModel(LayerListSettings::class.java).addAndSelectLayer(settings)
        val layer = settings.layer as ImageStickerLayer
        layer.setImageRect(Rect(0, 0, 200, 100))
        // Starts the sticker centred at (0.5, 0.5), unrotated, at size 0.25; the later assertions
        // measure from these values.
        settings.configure(0.5, 0.5, 0f, 0.25)

        // The layer draws (headless, so its texture is loaded at once) and knows the sticker's size.
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        assertTrue(layer.glDrawLayer(request))
        shadowOf(Looper.getMainLooper()).idle()

        // One finger drags the sticker 30 px to the right.
        touch(layer, MotionEvent.ACTION_DOWN, 100f, 50f)
        touch(layer, MotionEvent.ACTION_MOVE, 130f, 50f)
        touch(layer, MotionEvent.ACTION_UP, 130f, 50f)
        // 30 px of the 200 px width is 0.15, so x goes from 0.5 to 0.65, while y and the size stay
        // the same.
        assertEquals(0.65, settings.scrollX, 1e-3)
        assertEquals(0.5, settings.scrollY, 1e-3)
        assertEquals(0.25, settings.clampedStickerSize, 1e-3)

        // Two fingers around it spread to twice their distance: the sticker doubles in size (the
        // gesture smooths the scale, so the fingers rest there for a few events).
        touch(layer, MotionEvent.ACTION_DOWN, 120f, 50f)
        // The second finger goes down as pointer index 1, which is encoded in the action's pointer
        // index bits.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120f, 50f, 140f, 50f)
        // The fingers go from 20 px apart (120 to 140) to 40 px apart (110 to 150), a factor of 2,
        // so 0.25 becomes 0.5; their midpoint stays at 130 and they stay level, so position and
        // rotation don't change.
        repeat(40) { touch(layer, MotionEvent.ACTION_MOVE, 110f, 50f, 150f, 50f) }
        assertEquals(0.5, settings.clampedStickerSize, 1e-3)
        assertEquals(0.65, settings.scrollX, 1e-3)
        assertEquals(0f, settings.rotate, 1e-3f)
    }

    @Test
    fun inTheVideoEditorAStickerGetsTheAnimatedLayer() {
        // The product type given to the StateHandler decides the layer class: with VESDK, adding
        // the same kind of settings yields an AnimatedStickerGlLayer.
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        val settings = ImageStickerLayerSettings(ImageStickerAsset("sticker", ImageSource.create(R.drawable.imgly_icon_wait)))
        handler.getSettingsModel(LayerListSettings::class.java).addLayer(settings)
        assertTrue(settings.layer is AnimatedStickerGlLayer)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

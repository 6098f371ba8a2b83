package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.state.BrushSettings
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

@RunWith(RobolectricTestRunner::class)
class BrushLayerTest {

    private fun touch(layer: BrushLayer, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        val gesture = TouchGesture.obtain(event)
        layer.onMotionEvent(gesture)
        gesture.recycle()
        event.recycle()
    }

    private fun stroke(layer: BrushLayer) {
        touch(layer, MotionEvent.ACTION_DOWN, 20f, 40f)
        touch(layer, MotionEvent.ACTION_MOVE, 60f, 40f)
        touch(layer, MotionEvent.ACTION_UP, 100f, 80f)
    }

    @Test
    fun aStrokeOnTheLayerAddsAFinishedChunkOfImageRelativePointsAndIsDrawn() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = handler.getSettingsModel(BrushSettings::class.java)
        settings.isInEditMode = true
        val layer = settings.getOrCreateLayer() as BrushLayer
        layer.setImageRect(Rect(0, 0, 200, 100))
        layer.onAttached()

        stroke(layer)

        val chunks = settings.painting.chunks
        assertEquals(1, chunks.size)
        val chunk = chunks[0] as PaintChunk
        assertTrue(chunk.isFinished)
        assertEquals(3, chunk.points.size())
        assertEquals(0.1f, chunk.points.getX(0), 1e-4f)
        assertEquals(0.4f, chunk.points.getY(0), 1e-4f)
        assertEquals(0.5f, chunk.points.getX(2), 1e-4f)
        assertEquals(0.8f, chunk.points.getY(2), 1e-4f)
        assertEquals(settings.brushColorOrDefault, chunk.brush.type)
        assertTrue(settings.isSaveable())

        // The stroke is drawn on the GL path that the preview and the export go through.
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        assertTrue(layer.glDrawLayer(request))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun touchesPaintOnlyWhileTheBrushToolIsOpen() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = handler.getSettingsModel(BrushSettings::class.java)
        val layer = settings.getOrCreateLayer() as BrushLayer
        layer.setImageRect(Rect(0, 0, 200, 100))

        stroke(layer)

        assertEquals(0, settings.painting.chunks.size)
        assertTrue(!settings.isSaveable())
    }
}

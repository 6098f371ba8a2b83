/*
 * Drives a BrushLayer with synthetic touches and checks what lands in the BrushSettings painting.
 * It also checks how PaintChunkDrawer spreads a long chunk over several budgeted calls, and that a
 * painting survives a parcel round trip of the settings list. The touch helpers feed each event
 * through TouchGesture into onMotionEvent, and the layer turns screen points into points relative
 * to the image rect set on it.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.os.Parcel
import app.license.ProductType
import brush.PaintChunkDrawer
import android.view.MotionEvent
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.RelativeContext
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

    /**
     * MotionEvent and TouchGesture both come from pools, so each is recycled once the layer has
     * handled it.
     */
    private fun touch(layer: BrushLayer, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        val gesture = TouchGesture.obtain(event)
        layer.onMotionEvent(gesture)
        gesture.recycle()
        event.recycle()
    }

    /**
     * Three events give three points: with the 200 x 100 image rect used here, (20, 40) maps to
     * (0.1, 0.4) and (100, 80) maps to (0.5, 0.8).
     */
    private fun stroke(layer: BrushLayer) {
        touch(layer, MotionEvent.ACTION_DOWN, 20f, 40f)
        touch(layer, MotionEvent.ACTION_MOVE, 60f, 40f)
        touch(layer, MotionEvent.ACTION_UP, 100f, 80f)
    }

    @Test
    fun aStrokeOnTheLayerAddsAFinishedChunkOfImageRelativePointsAndIsDrawn() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = handler.getSettingsModel(BrushSettings::class.java)
        // Edit mode must be on for touches to paint; the last test shows that the same stroke with
        // it off leaves no chunk.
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
        // A painting with a chunk makes the settings saveable, which is the opposite of the empty
        // case in the last test.
        assertTrue(settings.isSaveable())

        // The stroke is drawn on the GL path that the preview and the export go through.
        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        assertTrue(layer.glDrawLayer(request))
        // Running the main looper lets any work the draw posted there finish before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aStrokeOverTheFramesBudgetIsDrawnOnFromWhereItStopped() {
        val painting = Painting()
        val chunk = painting.startPaintChunk(Brush(0.01, 0.5, Color.RED))
        // 200 pixels along x at a spacing of 0.001 * 200 = 0.2, so 1 pixel: 201 stamps.
        painting.addPoint(0f, 0.5f)
        painting.addPoint(1f, 0.5f)
        painting.finishCurrentChunk()
        val drawer = PaintChunkDrawer()
        drawer.setup()
        drawer.setChunk(chunk, RelativeContext(Rect(0, 0, 200, 100)))
        val mapping = TransformMatrix()

        // The budget is an in-out counter: drawChunk lowers it as it stamps and returns how far it
        // got, so the return value is passed back as the start of the next call.
        val budget = intArrayOf(50)
        val progress = drawer.drawChunk(mapping, 0f, budget)
        assertTrue(budget[0] < 0)
        assertEquals(50f, progress, 0.01f)

        budget[0] = 1000
        val end = drawer.drawChunk(mapping, progress, budget)
        // The second call picks up at stamp 50 and draws the remaining 201 - 50 = 151, which
        // leaves 1000 - 151 = 849 of the budget.
        assertEquals(1000 - 151, budget[0])
        assertEquals(201f, end, 0.01f)
    }

    @Test
    fun thePaintingIsKeptWithTheSettings() {
        val context = RuntimeEnvironment.getApplication()
        val handler = StateHandler(context, ProductType.PESDK, null)
        val settings = handler.getSettingsModel(BrushSettings::class.java)
        settings.setBrushColor(Color.BLUE)
        settings.painting.startPaintChunk(settings.createBrush())
        settings.painting.addPoint(0.25f, 0.5f)
        settings.painting.finishCurrentChunk()

        val parcel = Parcel.obtain()
        handler.createSettingsListDump().writeToParcel(parcel, 0)
        // The parcel must be rewound to its start before it is read back.
        parcel.setDataPosition(0)
        val restored = SettingsList.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // A new StateHandler is built from the restored list, so the chunk read here comes through
        // the parcel.
        val chunks = StateHandler(context, restored).getSettingsModel(BrushSettings::class.java).painting.chunks
        assertEquals(1, chunks.size)
        val chunk = chunks[0] as PaintChunk
        assertEquals(Color.BLUE, chunk.brush.type)
        assertEquals(0.25f, chunk.points.getX(0), 0f)
        restored.release()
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

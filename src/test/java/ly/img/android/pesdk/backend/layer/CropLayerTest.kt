/*
 * Loads a 400 x 200 PNG into the editor, lets the CropLayer handle a drag that starts on the top
 * left handle, and checks that the crop rect moves only that corner. The order matters: the source
 * is set, loaded and handed to TransformSettings through applyLoadState before the layer is made.
 * This gives an initial crop that spans the image's full width.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.license.ProductType
import ly.img.android.pesdk.utils.TouchGesture
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CropLayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Both the event and its gesture wrapper are pooled and are recycled after the layer has seen
     * them.
     */
    private fun touch(layer: CropLayer, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        val gesture = TouchGesture.obtain(event)
        layer.onMotionEvent(gesture)
        gesture.recycle()
        event.recycle()
    }

    @Test
    fun draggingACornerHandleMovesThatCornerOfTheCrop() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        val file = folder.newFile("image.png")
        file.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val loadState = handler.getStateModel(LoadState::class.java)
        loadState.loadSource()
        val transform = handler.getSettingsModel(TransformSettings::class.java)
        transform.applyLoadState(loadState)

        val layer = transform.getOrCreateLayer() as CropLayer
        layer.setImageRect(Rect(0, 0, 400, 200))
        // A view the size of the image makes screen and image coordinates agree, so touch points
        // can be given in image pixels.
        layer.onSizeChanged(400, 200)
        layer.onActivated()
        val before = transform.obtainCropRect()
        assertEquals(0f, before.left, 0.5f)
        assertEquals(400f, before.right, 0.5f)

        // The image is shown unscaled: the top left handle is at (0, 0).
        touch(layer, MotionEvent.ACTION_DOWN, 2f, 2f)
        touch(layer, MotionEvent.ACTION_MOVE, 52f, 22f)
        touch(layer, MotionEvent.ACTION_UP, 52f, 22f)

        // The drag moved the corner by (50, 20), so left goes from 0 to 50 and top from 0 to 20,
        // while right and bottom stay at 400 and 200, each within a pixel.
        val after = transform.obtainCropRect()
        assertEquals(50f, after.left, 1f)
        assertEquals(20f, after.top, 1f)
        assertEquals(400f, after.right, 1f)
        assertEquals(200f, after.bottom, 1f)
    }
}

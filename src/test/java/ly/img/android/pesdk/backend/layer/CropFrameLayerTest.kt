/*
 * Checks that a frame chosen on FrameSettings is drawn by the CropFrameLayer that the settings
 * create. The asset is a custom patch frame whose four sides use one group of plain red 10 x 10
 * tiles, so every strip pixel is red whatever the cap and tile layout. The test draws once through
 * the GL path and once onto a Canvas, then samples pixels.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import frame.InsideMode
import frame.TileMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.frame.FrameImageGroup
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import render.PooledRect

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropFrameLayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun tile(color: Int): ImageSource {
        val file = folder.newFile()
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return ImageSource.create(file)
    }

    @Test
    fun theFrameOfTheSettingsIsDrawnAroundTheCrop() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val settings = handler.getSettingsModel(FrameSettings::class.java)
        val layer = settings.getOrCreateLayer() as CropFrameLayer

        val red = FrameImageGroup(tile(Color.RED), tile(Color.RED), TileMode.Repeat, tile(Color.RED))
        val patch = CustomPatchFrameAsset(InsideMode.HorizontalInside, red, red, red, red)
        // The third FrameAsset argument, 0.1, is the ratio that the next assertion reads back as
        // the frame scale.
        settings.setFrameAsset(FrameAsset("imgly_frame_test", patch, 0.1f))
        // Picking a frame takes its ratio as the scale: strips a tenth of the shorter side thick.
        assertEquals(0.1f, settings.frameScale, 0f)

        val request = PooledRect.obtain()
        request.set(RectF(0f, 0f, 200f, 100f))
        request.setSize(200, 100)
        assertTrue(layer.glDrawLayer(request))

        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // On 200 x 100 the strips are 0.1 * 100 = 10 px thick: (100, 5) is in the top strip, (5,
        // 50) in the left strip and (195, 95) in the bottom right corner, while (100, 50) lies
        // inside the frame and stays clear.
        layer.drawFrame(Canvas(bitmap), 200, 100)
        assertEquals(Color.RED, bitmap.getPixel(100, 5))
        assertEquals(Color.RED, bitmap.getPixel(5, 50))
        assertEquals(Color.RED, bitmap.getPixel(195, 95))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 50))
    }
}

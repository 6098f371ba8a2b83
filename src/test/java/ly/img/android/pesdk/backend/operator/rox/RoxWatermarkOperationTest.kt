/*
 * Checks that the watermark operation changes what reaches the next operation only when its
 * alignment places the watermark inside the region that operation asks for. A blank 100 x 80 PNG
 * is loaded as the source, and a drawable is set as the watermark image, before a Source,
 * RoxWatermarkOperation, Sink export chain is rendered. Source records the texture it returns and
 * Sink the texture it receives, so comparing them by identity shows whether the watermark drew
 * into the request.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.net.Uri
import app.license.ProductType
import jp.forkiz.app.R
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import render.PooledRect
import render.RenderRequest
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxWatermarkOperationTest {

    class Source : RoxGlOperation() {
        override val estimatedMemoryConsumptionFactor = 1f
        private val texture by useEveryTime { GlFrameBufferTexture(16, 16) }

        override fun doOperation(requested: RenderRequest): GlTexture = texture.also { produced = it }
    }

    /** Asks for the bottom right quarter of the 100 x 80 image. */
    class Sink : RoxGlOperation() {
        override val estimatedMemoryConsumptionFactor = 1f

        /**
         * The copied request is narrowed to the rectangle from (50, 40) to (100, 80) before it
         * goes to the source.
         */
        override fun doOperation(requested: RenderRequest): GlTexture? =
            requestSourceAsTexture(PooledRect.obtain(requested).apply { setRegion(android.graphics.RectF(50f, 40f, 100f, 80f)) })
                .also { received = it }
    }

    @Test
    fun watermarkIsDrawnOnlyWhereItsAlignmentPutsItInTheRequestedArea() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        val source = File(RuntimeEnvironment.getApplication().filesDir, "image.png")
        source.outputStream().use { Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(source)
        handler.getStateModel(LoadState::class.java).loadSource()
        val settings = handler.getStateModel(WatermarkSettings::class.java)
        settings.image = ImageSource.create(R.drawable.imgly_product_watermark)
        val chain = OperationChain(handler, true)
        chain.setExportOperations(Source::class.java, RoxWatermarkOperation::class.java, Sink::class.java)

        settings.alignment = WatermarkSettings.Alignment.BOTTOM_RIGHT
        chain.render(false)
        // With BOTTOM_RIGHT the watermark falls inside the requested quarter, so Sink receives a
        // texture other than Source's.
        assertNotSame(produced, received)

        settings.alignment = WatermarkSettings.Alignment.TOP_LEFT
        chain.render(false)
        // With TOP_LEFT it lies outside that quarter, and Source's texture is passed on as it is,
        // on the same chain with only the alignment changed.
        assertSame(produced, received)
    }

    companion object {
        var produced: GlTexture? = null
        var received: GlTexture? = null
    }
}

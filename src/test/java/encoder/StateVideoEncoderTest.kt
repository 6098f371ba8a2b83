package encoder

import android.net.Uri
import app.license.ProductType
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class StateVideoEncoderTest {

    @Test
    fun framesUpToTheEndTimeAreEncodedIntoTheFile() {
        val copy = ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input: ByteBuffer, output: ByteBuffer -> output.put(input) }
        ShadowMediaCodec.addEncoder("video/avc", copy)
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "out.mp4")
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        val encoder = StateVideoEncoder(handler, Uri.fromFile(file), 16, 16, 10, 100_000, "video/mp4", 0L, 250_000_000L, 1, false, false)

        var frames = 0
        while (!encoder.isFinished) {
            encoder.queueTexture(GlFrameBufferTexture(16, 16))
            frames++
        }
        assertTrue(encoder.nextTime() < 0)
        encoder.finish()

        assertEquals(3, frames)
        assertTrue(file.length() > 0)
    }
}

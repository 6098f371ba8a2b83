/*
 * Encodes a one-clip video composition through Robolectric's shadow codecs and extractor. It
 * checks how many frames are taken and what sound reaches the output file. The codecs copy input
 * to output unchanged, so the file's sample values show directly whether chunks of sound were
 * summed.
 */
package encoder

import android.media.MediaFormat
import android.net.Uri
import app.license.ProductType
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class StateVideoEncoderTest {

    @Test
    fun framesUpToTheEndTimeAreEncodedIntoTheFileWithTheSoundOfTheComposition() {
        // Pass-through codec with 64 KiB input and output buffers. It is registered below for the
        // video encoder, the audio encoder and the raw audio decoder.
        val copy = ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input: ByteBuffer, output: ByteBuffer -> output.put(input) }
        ShadowMediaCodec.addEncoder("video/avc", copy)
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy)
        ShadowMediaCodec.addDecoder("audio/raw", copy)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "out.mp4")
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        // A clip whose sound keeps one level, 257 (the same bytes in either byte order).
        val clip = Uri.parse("file:///media/clip.mp4")
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip, emptyMap())
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 16, 16).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }, ByteArray(16))
        // One second of stereo 16-bit audio at 44100 Hz: 44100 frames of 4 bytes, with every byte
        // set to 1.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", 44100, 2).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }, ByteArray(44100 * 4) { 1 })
        handler.getOrCreate(VideoCompositionSettings::class.java).addVideo(VideoPart(VideoSource.create(clip)))
        val encoder = StateVideoEncoder(handler, Uri.fromFile(file), 16, 16, 10, 100_000, "video/mp4", 0L, 250_000_000L, 1, false, false)

        var frames = 0
        // Textures are queued until the encoder reports that it has finished, and each one is
        // counted.
        while (!encoder.isFinished) {
            encoder.queueTexture(GlFrameBufferTexture(16, 16))
            frames++
        }
        assertTrue(encoder.nextTime() < 0)
        // finish runs after the loop, so the file is complete before it is read.
        encoder.finish()

        assertEquals(3, frames)
        // Each chunk of sound reaches the file at the clip's level, none mixed into the one before.
        val shorts = ByteBuffer.wrap(file.readBytes()).asShortBuffer()
        // No short in the file may exceed 257; two chunks summed into one would reach 514.
        assertEquals(257, (0 until shorts.limit()).maxOf { shorts[it].toInt() })
    }
}

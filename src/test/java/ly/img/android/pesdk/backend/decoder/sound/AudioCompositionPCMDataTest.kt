/*
 * Builds a video composition of two clips, each a one-second stereo PCM track beside a video
 * track, plus an audio overlay, all registered with the shadow extractor and decoded by a shadow
 * codec that copies its input to its output. Reads from AudioCompositionPCMData are compared with
 * the mix the test computes itself, covering the clip boundary, the overlay's start offset, the
 * trim start, the overlay level and the buffer fill rate. The second test removes a clip through
 * the composition editor and checks that the clip readers start over. The codecs and extractor
 * tracks are cleared after each test.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri
import app.license.ProductType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Two one-second clips and an overlay of raw stereo PCM at 44.1 kHz, decoded by a pass-through codec. */
@RunWith(RobolectricTestRunner::class)
class AudioCompositionPCMDataTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        ShadowMediaCodec.clearCodecs()
        ShadowMediaExtractor.reset()
    }

    private fun pcm(samples: ShortArray): ByteArray {
        // Two little-endian bytes per 16-bit sample.
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(samples)
        return bytes.array()
    }

    private fun audioFormat(frames: Int) = MediaFormat.createAudioFormat("audio/raw", RATE, 2).apply {
        // Duration in microseconds: 44100 frames give 1_000_000 µs.
        setLong(MediaFormat.KEY_DURATION, frames * 1_000_000L / RATE)
    }

    /**
     * The URI is the key the shadow extractor finds the tracks under; a video track, when asked
     * for, is added before the audio track, whose sample data is the PCM bytes.
     */
    private fun register(name: String, samples: ShortArray, withVideo: Boolean): Uri {
        val uri = Uri.parse("file:///media/$name")
        val source = DataSource.toDataSource(context, uri, emptyMap())
        if (withVideo) {
            val video = MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }
            ShadowMediaExtractor.addTrack(source, video, ByteArray(16))
        }
        ShadowMediaExtractor.addTrack(source, audioFormat(samples.size / 2), pcm(samples))
        return uri
    }

    /**
     * At weight 0.5 the clip sample is halved and the overlay kept whole, so a = 1000 and b = 400
     * give 900; at weight 1 only the overlay remains. The sum is rounded and clamped to the 16-bit
     * range.
     */
    private fun mix(a: Int, b: Int, weightB: Float) =
        (a * minOf(1f - weightB, 1f) + b * minOf(weightB + 1f, 1f)).roundToInt().coerceIn(-32768, 32767).toShort()

    @Test
    fun mixesTheClipsWithTheOverlayAtItsLevel() {
        // The decoder copies each input buffer to the output unchanged, so decoded samples equal
        // the registered PCM.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        // Three periodic patterns with different periods and ranges (0 to 1990, 0 to -5980, -3000
        // to 2960), so a read from a wrong offset would not match.
        val a = ShortArray(2 * RATE) { (it % 200 * 10).toShort() }
        val b = ShortArray(2 * RATE) { (-(it % 300) * 20).toShort() }
        val c = ShortArray(4 * RATE) { (it % 150 * 40 - 3000).toShort() }
        val handler = StateHandler(context, ProductType.VESDK, null)
        val composition = handler.getOrCreate(VideoCompositionSettings::class.java)
        composition.addVideo(VideoPart(VideoSource.create(register("a.mp4", a, true))))
        composition.addVideo(VideoPart(VideoSource.create(register("b.mp4", b, true))))
        val overlay = handler.getOrCreate(AudioOverlaySettings::class.java)
        overlay.audioOverlay = AudioTrackAsset(AudioSource.create(register("c.raw", c, false)))
        overlay.setAudioLevel(0.5f)
        // The start acts as an offset into the overlay: 0.25 s is 11025 frames, so at composition
        // frame 22050 the overlay is read at frame 33075.
        overlay.startInNanoseconds = 250_000_000L
        val shift = RATE / 4

        val data = AudioCompositionPCMData(handler)
        // In the first clip: its samples with the overlay from a quarter second on, at level 0.5.
        val first = ShortArray(2 * 1024)
        // Reading 1024 frames from frame 22050 returns the index right after them.
        assertEquals(22050L + 1024, data.readData(first, 22050, RATE, 2))
        assertArrayEquals(ShortArray(first.size) { mix(a[2 * 22050 + it].toInt(), c[2 * (22050 + shift) + it].toInt(), 0.5f) }, first)

        // The next part of the composition is a quarter through the second clip.
        val second = ShortArray(2 * 1024)
        // Composition frame 55125 is frame 11025 of the second clip, and the overlay is read at
        // 55125 + 11025 = 66150.
        data.readData(second, RATE + 11025L, RATE, 2)
        assertArrayEquals(ShortArray(second.size) { mix(b[2 * 11025 + it].toInt(), c[2 * (RATE + 11025 + shift) + it].toInt(), 0.5f) }, second)

        // At level 1 only the overlay plays, from its start offset on, counted from the trim start.
        handler.getOrCreate(TrimSettings::class.java).applyStartTime(100_000_000L)
        overlay.setAudioLevel(1f)
        val overlayOnly = ShortArray(2 * 512)
        data.readData(overlayOnly, RATE + 11025L, RATE, 2)
        val from = 2 * (RATE + 11025 + shift - RATE / 10)
        assertArrayEquals(c.copyOfRange(from, from + overlayOnly.size), overlayOnly)

        // What was read is ready; a later second-clip time (its source at 0.9 s) is not decoded yet.
        assertEquals(1f, data.getBufferFillRate(10_000_000L, 1_250_000_000L, RATE))
        assertTrue(data.getBufferFillRate(10_000_000L, 1_900_000_000L, RATE) < 1f)
        data.release()
    }

    @Test
    fun aRemovedVideoDropsTheReadersOfTheClips() {
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        val handler = StateHandler(context, ProductType.VESDK, null)
        val composition = handler.getOrCreate(VideoCompositionSettings::class.java)
        // Each clip is one second of a constant sample value.
        composition.addVideo(VideoPart(VideoSource.create(register("a.mp4", ShortArray(2 * RATE) { 100 }, true))))
        composition.addVideo(VideoPart(VideoSource.create(register("b.mp4", ShortArray(2 * RATE) { 200 }, true))))
        val data = AudioCompositionPCMData(handler)
        // Both clips are read at their start.
        data.readData(ShortArray(2 * 1024), 0, RATE, 2)
        data.readData(ShortArray(2 * 1024), RATE.toLong(), RATE, 2)
        assertEquals(1f, data.getBufferFillRate(10_000_000L, 0L, RATE))

        // The handler tells the composition's audio of the removal: the first clip is read anew.
        composition.withEditor { it.getParts().removeAt(1) }
        // A fill rate below 1 at time 0 shows the first clip's reader was dropped as well,
        // although only the second clip was removed.
        assertTrue(data.getBufferFillRate(10_000_000L, 0L, RATE) < 1f)
        data.release()
    }

    private companion object {
        const val RATE = 44100
    }
}

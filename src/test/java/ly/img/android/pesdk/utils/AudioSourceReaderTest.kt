package ly.img.android.pesdk.utils

import android.media.MediaFormat
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import audio.AudioMixer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * A track of raw PCM registered with the extractor and decoded by a pass-through codec, as the
 * platform decoder hands out 16-bit PCM.
 */
@RunWith(RobolectricTestRunner::class)
class AudioSourceReaderTest {

    @After
    fun tearDown() {
        ShadowMediaCodec.clearCodecs()
        ShadowMediaExtractor.reset()
    }

    private fun pcmSource(name: String, sampleRate: Int, channels: Int, samples: ShortArray): AudioSource {
        ShadowMediaCodec.addDecoder(MIME, ShadowMediaCodec.CodecConfig(BUFFER_BYTES, BUFFER_BYTES) { input, output -> output.put(input) })
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(samples)
        val format = MediaFormat.createAudioFormat(MIME, sampleRate, channels).apply {
            setLong(MediaFormat.KEY_DURATION, samples.size / channels * 1_000_000L / sampleRate)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_BYTES)
        }
        val uri = Uri.parse("file:///media/$name.pcm")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, bytes.array())
        return AudioSource.create(uri)
    }

    @Test
    fun decodedPcmComesOutSampleForSample() {
        // Stereo frames whose left and right values differ and vary, over several codec buffers.
        val samples = ShortArray(2 * 1000) { ((it * 37) % 2000 - 1000).toShort() }
        val source = pcmSource("stereo", 44100, 2, samples)

        val decoder = NativeAudioDecoder(source)
        assertEquals(DecoderSupportStatus.UNKNOWN, decoder.supportStatus)
        decoder.pullNextShortData { _, _ -> }
        decoder.pullNextShortData { _, _ -> }
        assertEquals(DecoderSupportStatus.DECODING_SUPPORTED, decoder.supportStatus)
        decoder.release()

        val reader = AudioSourceReader(source)
        val result = ShortArray(samples.size + 200)
        val buffer = ShortArray(300)
        var index = 0L
        var offset = 0
        while (offset < result.size) {
            assertEquals(index + 150, reader.readData(buffer, index, 44100, 2).also { index = it })
            buffer.copyInto(result, offset, 0, minOf(buffer.size, result.size - offset))
            offset += buffer.size
        }
        reader.release()
        assertArrayEquals(samples, result.copyOf(samples.size))
        // Past the end of the source the reader gives silence.
        assertArrayEquals(ShortArray(200), result.copyOfRange(samples.size, result.size))
    }

    @Test
    fun readsAtAnotherRateAndChannelCount() {
        val mono = ShortArray(600) { (it * 10 - 3000).toShort() }
        val monoSource = pcmSource("mono", 22050, 1, mono)
        // Mono at 22050 Hz read as stereo at 44100 Hz: both channels carry the source, every
        // second frame lies halfway between two source frames.
        val reader = AudioSourceReader(monoSource)
        val stereo = ShortArray(400)
        reader.readData(stereo, 100, 44100, 2)
        for (frame in 0 until 200) {
            val position = (100 + frame) / 2.0
            val expected = (mono[position.toInt()] * (1 - position % 1) + mono[position.toInt() + 1] * (position % 1)).toInt().toShort()
            assertEquals("frame $frame left", expected, stereo[frame * 2])
            assertEquals("frame $frame right", expected, stereo[frame * 2 + 1])
        }
        reader.release()

        // Stereo read as mono: each frame is the mix of its two channels.
        val pairs = ShortArray(2 * 300) { if (it % 2 == 0) (it * 5).toShort() else (-it * 2).toShort() }
        val stereoReader = AudioSourceReader(pcmSource("pairs", 44100, 2, pairs))
        val down = ShortArray(300)
        stereoReader.readData(down, 0, 44100, 1)
        stereoReader.release()
        assertArrayEquals(ShortArray(300) { AudioMixer.mixSample(pairs[it * 2], pairs[it * 2 + 1]).toShort() }, down)
    }

    @Test
    fun fourChannelsAreMixedDownToStereoInPairs() {
        // Front left, front right, rear left, rear right: each side of the stereo frame mixes its
        // front and rear channel.
        val quad = ShortArray(4 * 300) { ((it % 4 + 1) * 1000 + it / 4).toShort() }
        val reader = AudioSourceReader(pcmSource("quad", 44100, 4, quad))
        val stereo = ShortArray(2 * 300)
        reader.readData(stereo, 0, 44100, 2)
        reader.release()
        for (frame in 0 until 300) {
            val f = frame * 4
            assertEquals("frame $frame left", AudioMixer.mixSample(quad[f], quad[f + 2]).toShort(), stereo[frame * 2])
            assertEquals("frame $frame right", AudioMixer.mixSample(quad[f + 1], quad[f + 3]).toShort(), stereo[frame * 2 + 1])
        }
    }

    @Test
    fun mixedSamplesAreWeightedAndClamped() {
        assertEquals(3000, AudioMixer.mixSample(1000, 2000))
        assertEquals(32767, AudioMixer.mixSample(30000, 10000))
        assertEquals(-32768, AudioMixer.mixSample(-30000, -10000))
        // A weight of -1 keeps only the first, +1 only the second, 0.5 halves the first.
        assertEquals(1000, AudioMixer.mixSample(1000, 2000, -1f))
        assertEquals(2000, AudioMixer.mixSample(1000, 2000, 1f))
        assertEquals(2500, AudioMixer.mixSample(1000, 2000, 0.5f))
    }

    private companion object {
        const val MIME = "audio/raw"
        const val BUFFER_BYTES = 512
    }
}

/*
 * Sums 16-bit stereo PCM from a set of sources and streams the result to an AudioTrack on a
 * background thread. The lazy thread starts playback and then the mix loop, which fills a fresh
 * buffer by having each source write into a scratch array and adding that in under a read lock.
 * The companion holds the per-sample math, which clamps every sum to the 16-bit range.
 */
package audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.HashSet
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import ly.img.android.pesdk.utils.DecoderThread
import ly.img.android.pesdk.utils.LoopControl
import kotlin.math.roundToInt

/**
 * Mixes 16-bit stereo PCM sources and plays them through an [AudioTrack].
 */
class AudioMixer(private val sampleRate: Int = 48000) {

    private val bufferSize = AudioTrack.getMinBufferSize(
        sampleRate,
        AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT
    )

    private val audioTrack = AudioTrack(
        AudioManager.STREAM_MUSIC,
        sampleRate,
        AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT,
        bufferSize,
        AudioTrack.MODE_STREAM
    )

    private val lock = ReentrantReadWriteLock(true)

    private val sources = HashSet<MixerSource>()

    // Mixes all sources while the loop runs and writes the result to the audio track
    private val mixLoop: (LoopControl) -> Unit = { loop: LoopControl ->
        while (loop.running && sources.size > 0) {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                // getMinBufferSize counts bytes and each 16-bit sample takes two, so for example
                // 3840 bytes give 1920 shorts.
                val size = bufferSize / 2
                // This buffer is allocated fresh on each pass, so it starts as silence and the
                // first source is added to zeros.
                val buffer = ShortArray(size)
                val tempBuffer = ShortArray(size)
                lock.read {
                    for (source in sources) {
                        source.readSamples(tempBuffer, sampleRate)
                        mixInto(buffer, tempBuffer)
                    }
                }
                audioTrack.write(buffer, 0, size)
            }
        }
    }

    // Starts playback and the mixing thread when first accessed
    private val thread = lazy {
        val mixerThread = DecoderThread("audio mixer", mixLoop)
        // Playback starts before the thread so that the loop's playState check passes on its first
        // pass.
        audioTrack.play()
        mixerThread.start()
        mixerThread
    }

    companion object AudioMixerCompanion {

        // Built on first use only: it holds an AudioTrack.
        private val defaultMixer by lazy { AudioMixer() }

        fun mixSample(sampleA: Short, sampleB: Short, weightB: Float = 0f): Int {
            // With the default weight of 0 both factors are 1 and the samples are summed, so 30000
            // + 10000 = 40000 is clamped to 32767. A positive weight scales only sampleA down, and
            // a negative weight scales only sampleB.
            val result = sampleA * (1f - weightB).coerceAtMost(1f) +
                sampleB * (weightB + 1f).coerceAtMost(1f)
            return result.roundToInt().coerceIn(-32768, 32767)
        }

        fun mixInto(
            result: ShortArray,
            samplesToAdd: ShortArray,
            weightB: Float = 0f
        ) {
            if (result.size != samplesToAdd.size) throw IllegalArgumentException("array size must be equal")
            for (i in result.indices) {
                result[i] = mixSample(result[i], samplesToAdd[i], weightB).toShort()
            }
        }
    }
}

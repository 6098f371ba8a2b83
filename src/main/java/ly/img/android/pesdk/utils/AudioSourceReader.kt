package ly.img.android.pesdk.utils

import android.util.Log
import app.audio.ChannelSampler
import app.audio.SampleInterpolator
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.floor
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder

/**
 * Reads the PCM of one [AudioSource] at any frame index, sample rate and channel count.
 *
 * The source is decoded with a [NativeAudioDecoder] into chunks kept by their first frame index
 * (frames before the read position are dropped after [KEEP_BEHIND_SECONDS]); a jump further than
 * [SEEK_AHEAD_SECONDS] ahead of the decoded part, or back before it, seeks the decoder. Each
 * channel is resampled with a [SampleInterpolator]; the source channels are then mapped to the
 * output channels by a [ChannelSampler]. With [autoPreBuffer], a thread decodes ahead of the
 * reads. Frames outside the source read as silence.
 */
class AudioSourceReader @JvmOverloads constructor(
    val audioSource: AudioSource,
    autoPreBuffer: Boolean = false
) : AudioDataSource {

    private class Chunk(val first: Long, val last: Long, val samples: ShortArray, val channels: Int)

    private val lock = ReentrantLock(true)

    private val chunks = TreeMap<Long, Chunk>()

    private var decoder: NativeAudioDecoder? = null
    private var decoderFailed = false
    private var isReleased = false

    /** The frame range decoded since the last seek; the decoder continues at [runEnd]. */
    private var runStart = 0L
    private var runEnd = 0L
    private var endOfStream = false

    /** Frame up to which the pre-buffer thread decodes. */
    @Volatile
    private var wantedUntil = -1L

    /** Interleaved frames of the source window one read resamples. */
    private var window = ShortArray(0)

    /** One resampled frame; 8 slots, as the channel readers read up to slot 7. */
    private val frame = ShortArray(8)
    private val channelSampler = HashMap<Int, ChannelSampler>()

    private val preBufferThread: DecoderThread? = if (autoPreBuffer) {
        DecoderThread("AudioSourceReader pre-buffer") { loop ->
            while (loop.running) {
                val decoded = lock.withLock {
                    val target = wantedUntil
                    !isReleased && !endOfStream && target >= 0 && runEnd <= target && pullNext()
                }
                if (!decoded) {
                    synchronized(loop.lock) {
                        if (loop.running) (loop.lock as Object).wait(PRE_BUFFER_IDLE_MS)
                    }
                }
            }
        }.also { it.start() }
    } else null

    private val sourceRate: Int
        get() = decoder?.format?.sampleRate ?: 44100

    private val sourceChannels: Int
        get() = decoder?.format?.channelCount ?: 1

    /** The decoder, created on first use; null if the source can't be decoded. */
    private fun decoder(): NativeAudioDecoder? {
        if (decoder == null && !decoderFailed && !isReleased) {
            try {
                decoder = NativeAudioDecoder(audioSource)
            } catch (e: Exception) {
                Log.e("AudioSourceReader", "Can't decode ${audioSource}", e)
                decoderFailed = true
            }
        }
        return decoder
    }

    /** Decodes the next buffer into a chunk. @return false at the end of the stream or on failure. */
    private fun pullNext(): Boolean {
        val decoder = decoder() ?: return false.also { endOfStream = true }
        return try {
            val more = decoder.pullNextShortData { info, samples ->
                info as NativeAudioDecoder.AudioBufferInfo
                if (info.lastSampleIndex >= info.firstSampleIndex) {
                    chunks[info.firstSampleIndex] = Chunk(info.firstSampleIndex, info.lastSampleIndex, samples, info.channelCount)
                    if (runEnd <= runStart) runStart = info.firstSampleIndex
                    runEnd = maxOf(runEnd, info.lastSampleIndex + 1)
                }
            }
            if (!more) endOfStream = true
            more
        } catch (e: Exception) {
            Log.e("AudioSourceReader", "Decoding failed", e)
            endOfStream = true
            false
        }
    }

    private fun isCovered(from: Long, to: Long): Boolean {
        var next = from
        val startKey = chunks.floorKey(from) ?: from
        for (chunk in chunks.tailMap(startKey).values) {
            if (chunk.first > next) return false
            if (chunk.last >= next) next = chunk.last + 1
            if (next > to) return true
        }
        return false
    }

    /** Decodes until the frames [from]..[to] are in the cache or the stream ends. */
    private fun ensureDecoded(from: Long, to: Long) {
        val decoder = decoder() ?: return
        if (isCovered(from, to)) return
        val seekAhead = SEEK_AHEAD_SECONDS * sourceRate
        if (from < runStart || from > runEnd + seekAhead) {
            decoder.seekTo(TimeUnit.NANOSECONDS.toMicros(DurationConverter.toDuration(from, sourceRate)))
            runStart = from
            runEnd = from
            endOfStream = false
        }
        while (!endOfStream && runEnd <= to) {
            pullNext()
        }
        // Keeps a little before the read position, for reads that step back.
        val keepFrom = from - KEEP_BEHIND_SECONDS * sourceRate
        while (chunks.isNotEmpty() && chunks.firstEntry().value.last < keepFrom) {
            runStart = maxOf(runStart, chunks.pollFirstEntry().value.last + 1)
        }
    }

    /** Copies the source frames [from]..[to] into [window] (silence where nothing is decoded). */
    private fun fillWindow(from: Long, to: Long, channels: Int): ShortArray {
        val size = ((to - from + 1) * channels).toInt()
        if (window.size != size) window = ShortArray(size) else ShortArrays.zeroFill(window)
        val startKey = chunks.floorKey(from) ?: from
        for (chunk in chunks.tailMap(startKey).values) {
            if (chunk.first > to) break
            if (chunk.channels != channels) continue
            val begin = maxOf(from, chunk.first)
            val end = minOf(to, chunk.last)
            if (end < begin) continue
            System.arraycopy(
                chunk.samples, ((begin - chunk.first) * channels).toInt(),
                window, ((begin - from) * channels).toInt(),
                ((end - begin + 1) * channels).toInt()
            )
        }
        return window
    }

    override fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channels: Int): Long {
        val frames = buffer.size / channels
        lock.withLock {
            ShortArrays.zeroFill(buffer)
            if (frames == 0 || decoder() == null) return index + frames
            // The source format is known once the first buffer is decoded.
            if (chunks.isEmpty() && runEnd == 0L && !endOfStream) pullNext()

            val srcRate = sourceRate
            val srcChannels = sourceChannels
            val step = srcRate.toDouble() / sampleRate
            val firstPosition = index * step
            val from = floor(firstPosition).toLong().coerceAtLeast(0)
            val to = (floor((index + frames - 1) * step).toLong() + 1).coerceAtLeast(from)
            ensureDecoded(from, to)
            wantedUntil = to + PRE_BUFFER_SECONDS * srcRate
            preBufferThread?.notifyDecoder()

            val samples = fillWindow(from, to, srcChannels)
            val interpolators = Array(srcChannels) { SampleInterpolator(samples, it, srcChannels, FloatArray(0)) }
            ShortArrays.zeroFill(frame)
            val sampler = channelSampler.getOrPut(srcChannels) { ChannelSampler(frame, srcChannels) }
            val toOutput = sampler.processor(channels)

            for (i in 0 until frames) {
                val position = ((index + i) * step - from).toFloat()
                if (position < 0) continue
                for (c in 0 until srcChannels) {
                    frame[c] = interpolators[c].sampleAt(position)
                }
                val offset = i * channels
                for (c in 0 until channels) {
                    buffer[offset + c] = toOutput(c)
                }
            }
        }
        return index + frames
    }

    override fun getBufferFillRate(bufferLength: Long, time: Long, sampleRate: Int): Float {
        lock.withLock {
            if (decoder() == null) return 1f
            val srcRate = sourceRate
            val from = PCM.timeToSampleIndex(time, srcRate).coerceAtLeast(0)
            val to = PCM.timeToSampleIndex(time + bufferLength, srcRate)
            if (to <= from) return 1f
            wantedUntil = maxOf(wantedUntil, to)
            preBufferThread?.notifyDecoder()

            var covered = 0L
            val startKey = chunks.floorKey(from) ?: from
            for (chunk in chunks.tailMap(startKey).values) {
                if (chunk.first >= to) break
                covered += (minOf(to, chunk.last + 1) - maxOf(from, chunk.first)).coerceAtLeast(0)
            }
            // Past the end of the stream there is nothing left to decode.
            if (endOfStream && runEnd < to && runStart <= from) {
                covered += to - maxOf(from, runEnd)
            }
            return (covered.toFloat() / (to - from)).coerceIn(0f, 1f)
        }
    }

    override fun release() {
        preBufferThread?.stopDecoder()
        lock.withLock {
            isReleased = true
            decoder?.release()
            decoder = null
            chunks.clear()
        }
    }

    /** Conversions between nanoseconds and PCM frame indices. */
    object PCM {
        /** The index of the frame at [timeInNanoseconds], rounded down. */
        @JvmStatic
        fun timeToSampleIndex(timeInNanoseconds: Long, sampleRate: Int): Long =
            Math.floorDiv(timeInNanoseconds * sampleRate, 1_000_000_000L)

        @JvmStatic
        fun convertFloor(timeInNanoseconds: Long, sampleRate: Int): Long = timeToSampleIndex(timeInNanoseconds, sampleRate)
    }

    companion object {
        private const val SEEK_AHEAD_SECONDS = 2
        private const val KEEP_BEHIND_SECONDS = 1
        private const val PRE_BUFFER_SECONDS = 2
        private const val PRE_BUFFER_IDLE_MS = 100L

        @JvmField
        val PcmTimeConverter = PCM

        /** The duration in nanoseconds of [bufferSize] bytes of 16-bit PCM. */
        @JvmStatic
        fun bufferSizeToTime(bufferSize: Int, sampleRate: Int, channels: Int): Long =
            indexToTime((bufferSize / 2 / channels).toLong(), sampleRate)

        /** The start time in nanoseconds of frame [index]. */
        @JvmStatic
        fun indexToTime(index: Long, sampleRate: Int): Long = DurationConverter.toDuration(index, sampleRate)

        @JvmStatic
        fun timeToIndex(timeInNanoseconds: Long, sampleRate: Int): Long = PCM.timeToSampleIndex(timeInNanoseconds, sampleRate)
    }
}

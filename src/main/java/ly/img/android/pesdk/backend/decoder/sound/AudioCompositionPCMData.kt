/*
 * Mixes the PCM audio of a video composition's clips and an optional audio overlay into a caller's
 * sample buffer, and reports how well the readers behind that mix are buffered. readData and
 * getBufferFillRate map an output sample index to each clip's source index the same way: subtract
 * the clip's start offset, then add its in-source start. Both read the composition's clips between
 * beginRead and endRead. Clip readers are created on first use and kept in a map guarded by a fair
 * lock. The overlay reader sits in a ThreadResource that builds a new reader when the overlay's
 * source changes. release unbinds from the state handler and releases all readers.
 */
package ly.img.android.pesdk.backend.decoder.sound

import audio.AudioClip
import audio.AudioMixer
import binding.StateBindable
import android.util.Log
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.MixBufferCache
import ly.img.android.pesdk.utils.ThreadResource
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Combines a composition with the PCM data
 */
open class AudioCompositionPCMData(override var stateHandler: StateHandler, autoPreBuffer: Boolean = false) : AudioDataSource, StateBindable {

    val videoCompositionSettings: VideoCompositionSettings by lazy {
        stateHandler.getOrCreate(VideoCompositionSettings::class.java)
    }

    val audioOverlaySettings: AudioOverlaySettings by lazy {
        stateHandler.getOrCreate(AudioOverlaySettings::class.java)
    }
    val trimSettings: TrimSettings by lazy {
        stateHandler.getOrCreate(TrimSettings::class.java)
    }

    /**
     * Keyed by clip. Each reader is created by getPcm and kept until release or
     * clearUnusedPcmCache empties the map.
     */
    private val pcmCaches = HashMap<Any, AudioSourceReader>()

    /**
     * Fair lock, so threads waiting on the clip-reader map get it in arrival order.
     */
    private val cachesLock = ReentrantLock(true)

    /**
     * The first lambda marks the reader stale once its source differs from the current overlay's.
     * The second releases a reader. The third builds a new one, or null when there is no overlay.
     */
    private val audioOverlayPcm = ThreadResource<AudioSourceReader?>({ reader ->
        reader?.audioSource != audioOverlay?.audioSource
    }, { it?.release() }, {
        audioOverlay?.audioSource?.let {
            AudioSourceReader(it, autoPreBuffer)
        }
    })

    private var mixBufferCache = MixBufferCache<ShortArray>()

    init {
        // Bound to the handler, so a removed video drops the readers of the old clips.
        stateHandler.bind(this)
    }

    val audioOverlay: AudioTrackAsset? get() = audioOverlaySettings.audioOverlay

    /**
     * Starts at 1 and keeps the lowest fill rate among the clips still to be played and the
     * overlay. For example, clip readers at 0.4 and 0.9 and an overlay at 0.7 give 0.4.
     */
    override fun getBufferFillRate(bufferLength: Long, timeInNanoseconds: Long, sampleRate: Int): Float {
        var fillRate = 1f

        videoCompositionSettings.beginRead()
        try {
            val clips = videoCompositionSettings.audioClips

            val time = AudioSourceReader.PCM.timeToSampleIndex(timeInNanoseconds, sampleRate)
            clips.forEach { clip ->
                val shift = indexShiftOf(clip, sampleRate)
                val first = firstIndex(clip, sampleRate)
                // The source index, as readData computes it.
                val offset = time - shift + first
                val last = lastIndex(clip, sampleRate)
                // A clip whose source index is already past its end is skipped. For example, at
                // sample 1000 with shift 3000 and first 500, offset is -1500, so the clip is
                // queried from index 500, its first sample.
                if (offset < last) {
                    val sourceIndex = offset.coerceAtLeast(first)
                    val bufferFillRate = getPcm(clip).getBufferFillRate(bufferLength, AudioSourceReader.indexToTime(sourceIndex, sampleRate), sampleRate)
                    fillRate = fillRate.coerceAtMost(bufferFillRate)
                }
            }

            // The overlay is read from its start offset on, counted from the trim start, as in readData.
            val overlayTime = timeInNanoseconds + audioOverlaySettings.startInNanoseconds - trimSettings.clampedStartTime
            audioOverlayPcm.value?.let {
                fillRate = fillRate.coerceAtMost(it.getBufferFillRate(bufferLength, overlayTime.coerceAtLeast(0L), sampleRate))
            }
        } finally {
            videoCompositionSettings.endRead()
        }
        return fillRate
    }

    /**
     * Returns the next output index. Each buffer holds buffer.size / channels frames, so 2048
     * shorts in stereo advance the index by 1024.
     */
    override fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channels: Int): Long {
        val audioOverlayLevel = audioOverlaySettings.getAudioLevel()
        val trimOffset = trimSettings.clampedStartTime

        videoCompositionSettings.beginRead()
        try {

            val clips = videoCompositionSettings.audioClips

            when {
                // Below level 1 the clips are mixed in and the overlay is added on top. At 1 or
                // above only the overlay is written, and the clips are left out.
                audioOverlayLevel < 1f -> {

                    // The cached mix buffer is only reused while its size matches the output buffer
                    val mixCache = mixBufferCache.holder
                    val buff = mixBufferCache.buffer
                    mixCache.isValid = buff != null && (buff as ShortArray).size == buffer.size
                    val secondBuffer = mixCache.getBuffer { ShortArray(buffer.size) }

                    clips.forEach {
                        val first = firstIndex(it, sampleRate)
                        val last = lastIndex(it, sampleRate)
                        // Example at 48 kHz: index 48000, a start offset of 1 s (shift 48000) and
                        // an in-source start of 0.5 s (first 24000) give pcm_index 24000. Clips
                        // outside first..last add nothing.
                        val pcm_index = index - indexShiftOf(it, sampleRate) + first
                        if (first <= pcm_index && pcm_index <= last) {
                            getPcm(it).readData(secondBuffer, pcm_index, sampleRate, channels)
                            // One scratch buffer serves every clip, so each clip is mixed into
                            // buffer before the next read overwrites it.
                            AudioMixer.mixInto(buffer, secondBuffer)
                        }
                    }

                    // OVERLAY
                    if (audioOverlayLevel >= -1f) {
                        // Runs only when the level is at least -1.
                        audioOverlayPcm.value?.let {
                            // The overlay starts at its offset when the trimmed video starts.
                            it.readData(secondBuffer, index + AudioSourceReader.PCM.timeToSampleIndex(audioOverlaySettings.startInNanoseconds - trimOffset, sampleRate), sampleRate, channels)
                            // The overlay is mixed in with its level passed as the mix factor.
                            AudioMixer.mixInto(buffer, secondBuffer, audioOverlayLevel)
                        }
                    }

                }
                else -> {
                    // The overlay reads straight into buffer, with no scratch buffer and no
                    // mixing.
                    audioOverlayPcm.value?.let {
                        it.readData(buffer, index + AudioSourceReader.PCM.timeToSampleIndex(audioOverlaySettings.startInNanoseconds - trimOffset, sampleRate), sampleRate, channels)
                    }
                }
            }
        } finally {
            videoCompositionSettings.endRead()
        }
        return index + buffer.size / channels


    }

    /**
     * Unbinds first, so the state handler no longer reaches this object while its readers are
     * released.
     */
    override fun release() {
        stateHandler.unbind(this)
        mixBufferCache.clear()
        audioOverlayPcm.release()
        pcmCaches.forEach {
            it.value.release()
        }
        pcmCaches.clear()
    }

    /**
     * Releases and drops every cached reader.
     */
    protected fun clearUnusedPcmCache() {
        cachesLock.withLock {
            pcmCaches.values.forEach { it.release() }
            pcmCaches.clear()
        }
    }

    private fun firstIndex(clip: AudioClip, sampleRate: Int): Long {
        return AudioSourceReader.PCM.timeToSampleIndex(clip.startInSource, sampleRate)
    }

    private fun lastIndex(clip: AudioClip, sampleRate: Int): Long {
        return AudioSourceReader.PCM.timeToSampleIndex(clip.endInSource, sampleRate)
    }

    /**
     * readData subtracts this value from the output index, so a larger start offset makes the clip
     * begin later in the output.
     */
    private fun indexShiftOf(clip: AudioClip, sampleRate: Int): Long {
        return AudioSourceReader.PCM.timeToSampleIndex(clip.startOffset, sampleRate)
    }

    /**
     * Under the lock, two threads asking for the same clip get one shared reader. Unlike the
     * overlay reader, it is built without the autoPreBuffer flag.
     */
    private fun getPcm(clip: AudioClip): AudioSourceReader {
        cachesLock.withLock {
            var pcmPart: AudioSourceReader? = pcmCaches[clip]
            if (pcmPart == null) {
                Log.i("audio", "create PCM fetch this ${clip.audioSource.fetchMetadata().title}")
                pcmPart = AudioSourceReader(clip.audioSource)
                pcmCaches[clip] = pcmPart
            }
            return pcmPart
        }
    }

}

package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import media.AudioClip
import media.AudioClipListener

/**
 * The parts of the video composition in their order. Each part's [AudioClip.startOffset] is the
 * sum of the durations before it; [audioClips] are their sound tracks on that time line. The part
 * composition's length is the [VideoState]'s duration. The part
 * list is read under a read lock ([beginRead]/[endRead], [use]) and changed under the write lock
 * ([withEditor], [addPart], [insertPart]); changes fire VIDEO_LIST_CHANGED, a dropped part
 * VIDEO_REMOVED, and a changed part range VIDEO_START_TIME.
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel), AudioClipListener {

    private val partsLock = ReentrantReadWriteLock(true)
    private val parts = DataSourceArrayList<AudioClip>()

    @Volatile
    private var clips: List<audio.AudioClip>? = null

    val videoParts: List<AudioClip>
        get() = parts

    @get:JvmName("videoList")
    val videos: List<AudioClip>
        get() = parts

    fun getVideos(): List<AudioClip> = parts

    fun getParts(): DataSourceArrayList<AudioClip> = parts

    /** The sound of each part that has an audio track, placed where the part plays. */
    val audioClips: List<audio.AudioClip>
        get() = clips ?: withReadLock {
            parts.mapNotNull { part ->
                AudioSource.create(part.videoSource).takeIf { runCatching { it.hasAudio() }.getOrDefault(false) }?.let {
                    audio.AudioClip(it, part.startTime, part.startTime + part.duration, part.startOffset)
                }
            }
        }.also { clips = it }

    fun beginRead() = partsLock.readLock().lock()

    fun endRead() = releasePartListReadLock()

    fun releasePartListReadLock() = partsLock.readLock().unlock()

    fun acquirePartListWriteLock() = partsLock.writeLock().lock()

    fun releasePartListWriteLock() = partsLock.writeLock().unlock()

    private inline fun <T> withReadLock(block: () -> T): T {
        beginRead()
        try {
            return block()
        } finally {
            endRead()
        }
    }

    /** Runs [block] with the part list locked for reading. */
    fun <T> use(block: (VideoCompositionSettings) -> T): T = withReadLock { block(this) }

    /** Runs [block] with the part list locked for reading, as [use]. */
    fun <T> executeIfNotFreezed(block: () -> T): T = withReadLock(block)

    /** Runs [block] with the part list locked for changes, then updates the time line. */
    fun <T> withEditor(block: (VideoCompositionSettings) -> T): T {
        val before = ArrayList(parts)
        acquirePartListWriteLock()
        val result = try {
            block(this).also { updateTimeLine() }
        } finally {
            releasePartListWriteLock()
        }
        onPartsChanged(before)
        return result
    }

    /**
     * Adds a video at the end; a plain [VideoPart] becomes a composition part of its range. A part
     * already in the composition (the one the composition trim tool hands back) stays where it is.
     */
    fun addVideo(part: VideoPart?) {
        if (part == null || part in parts) return
        addPart(part as? AudioClip ?: AudioClip(part.source, part.startTime, part.endTime))
    }

    fun addPart(part: AudioClip) = withEditor { parts.add(part) }

    /** Moves [part] to [index], or inserts it there if it is not in the list. */
    fun insertPart(part: AudioClip, index: Int) = withEditor {
        parts.remove(part)
        parts.add(index.coerceIn(0, parts.size), part)
    }

    /**
     * The part that plays at composition time [time], or the [offset]-th part after it. Past the
     * last part, a non-[exact] query gets the last part. [isSeeking] is accepted for the callers
     * that pass their seek state.
     */
    @JvmOverloads
    fun getVideoPartAt(time: Long, offset: Int = 0, exact: Boolean = false, @Suppress("UNUSED_PARAMETER") isSeeking: Boolean = false): AudioClip? =
        withReadLock {
            var index = parts.indexOfFirst { time >= it.startOffset && time < it.startOffset + it.duration }
            if (index < 0 && !exact && parts.isNotEmpty()) {
                index = if (time < 0) 0 else parts.lastIndex
            }
            if (index < 0) null else parts.getOrNull(index + offset)
        }

    /** A new source starts a new composition. */
    fun onSourceChanged() {
        if (parts.isNotEmpty()) withEditor { parts.clear() }
    }

    /** The loaded video is the first part of a composition that has none. */
    fun onSourceInfoChanged() {
        val video = getStateModel(LoadState::class.java).videoSource ?: return
        if (parts.isEmpty() && video.fetchFormatInfo() != null) {
            addVideo(VideoPart(video))
        }
    }

    /** An added, trimmed or reordered clip is an edit: the composition is more than the loaded video from its start to its end. */
    override fun isModified() = withReadLock { parts.size > 1 || parts.any { it.startTime != 0L || it.endTime != -1L } }

    override fun onPartChanged(part: AudioClip) {
        updateTimeLine()
        notifyChanged("VideoCompositionSettings.VIDEO_START_TIME")
    }

    private fun onPartsChanged(before: List<AudioClip>) {
        before.forEach { it.removeListener(this) }
        parts.forEach { it.addListener(this) }
        if (before != parts) {
            notifyChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
        if (before.any { it !in parts }) {
            notifyChanged("VideoCompositionSettings.VIDEO_REMOVED")
        }
    }

    private fun updateTimeLine() {
        withReadLock {
            var offset = 0L
            for (part in parts) {
                part.startOffset = offset
                offset += part.duration
            }
            // The video's length is the length of the composition.
            if (parts.isNotEmpty()) getStateModel(VideoState::class.java).setCachedDuration(offset)
        }
        clips = null
    }

    /** The history of the composition tool (undo, redo): the parts in their order, with their ranges. */
    override fun onSaveState(memento: SettingsMemento) = withReadLock {
        memento.add(ArrayList(parts))
        memento.add(parts.flatMapTo(ArrayList()) { listOf(it.startTime, it.endTime) })
    }

    override fun onRestoreState(memento: SettingsMemento) {
        val saved = memento.get(0) as? List<*> ?: return
        val ranges = memento.get(1) as List<*>
        withEditor {
            parts.clear()
            saved.forEachIndexed { i, part ->
                parts.add((part as AudioClip).apply { startTime = ranges[2 * i] as Long; endTime = ranges[2 * i + 1] as Long })
            }
        }
    }

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
        }
    }
}

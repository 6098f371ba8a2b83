package media

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.VideoPart
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A part of the video composition: [source] from [startTime] to [endTime] (-1: to its end),
 * placed at [startOffset] on the composition's time line (all in nanoseconds). Listeners hear of
 * changes of its range.
 */
open class AudioClip @JvmOverloads constructor(
    source: VideoSource,
    startTime: Long = 0L,
    endTime: Long = -1L
) : VideoPart(source, startTime, endTime) {

    private val listeners = CopyOnWriteArraySet<AudioClipListener>()

    override var startTime: Long = startTime
        set(value) {
            if (field != value) {
                field = value
                listeners.forEach { it.onPartChanged(this) }
            }
        }

    override var endTime: Long = endTime
        set(value) {
            if (field != value) {
                field = value
                listeners.forEach { it.onPartChanged(this) }
            }
        }

    /** Where this part starts on the composition's time line. */
    var startOffset: Long = 0L

    val videoSource: VideoSource
        get() = source

    /** False for a source without a video track (nothing to decode). */
    val isVideo: Boolean
        get() = source.fetchFormatInfo() != null

    /** The length of the used range; an open end runs to the end of the video. */
    val duration: Long
        get() = (if (endTime >= 0) endTime else source.fetchFormatInfo()?.durationInNanoseconds ?: 0L) - startTime

    fun addListener(listener: AudioClipListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AudioClipListener) {
        listeners.remove(listener)
    }

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readLong()
    ) {
        startOffset = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(startOffset)
    }

    companion object {
        /** The time in the source of [part] that composition time [time] shows. */
        @JvmStatic
        fun localTime(part: AudioClip, time: Long): Long = time - part.startOffset + part.startTime

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioClip> {
            override fun createFromParcel(parcel: Parcel) = AudioClip(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AudioClip>(size)
        }
    }
}

/** Hears of range changes of a composition part. */
interface AudioClipListener {
    fun onPartChanged(part: AudioClip)
}

/*
 * Describes a segment of a video source by its start and end time and carries it through Parcels.
 * The Uri constructor builds the source with VideoSource.create. The Parcel constructor reads
 * source, start and end in the same order that writeToParcel writes them.
 */
package ly.img.android.pesdk.backend.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Solid implementation of a video part.
 */
open class VideoPart(open val source: VideoSource, open var startTime: Long = 0L, open var endTime: Long = -1L) : Parcelable, IVideoPart {

    constructor(uri: Uri, startTime: Long = 0L, endTime: Long = -1L) : this(VideoSource.create(uri), startTime, endTime)

    /**
     * Throws if the parcel holds a null source, because the read result is forced to be non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
            parcel.readLong(),
            parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(source, flags)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoPart> {
            override fun createFromParcel(parcel: Parcel): VideoPart {
                return VideoPart(parcel)
            }

            override fun newArray(size: Int): Array<VideoPart?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * A library entry that carries a VideoSource and a thumbnail but no name. It is drawn with the
 * video row layout and reports itself as not selectable. The video source is parcelled after the
 * parent's fields and read back in that same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import resources.LayoutIds

/** A clip of the video library: its video and thumbnail; a tap adds the video to the composition. */
open class VideoClipItem : AbstractIdItem {
    val videoSource: VideoSource

    /** The uri of the clip's video. */
    val videoUri: Uri
        get() = videoSource.uri ?: Uri.EMPTY

    /**
     * The name is always null, and only the identifier and thumbnail are passed to the parent.
     */
    constructor(identifier: String?, videoSource: VideoSource, thumbnail: ImageSource?) : super(identifier, null, thumbnail) {
        this.videoSource = videoSource
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The !! makes unparcelling throw if no video source was written, so the property is never
        // null once constructed.
        videoSource = parcel.readParcelable(VideoSource::class.java.classLoader)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    override fun getLayout(): Int = LayoutIds.VIDEO_ITEM

    override fun isSelectable(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipItem> {
            override fun createFromParcel(source: Parcel) = VideoClipItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipItem>(size)
        }
    }
}

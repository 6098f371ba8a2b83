package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import itemres.ItemLayout
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DataSourceArrayList

/** The video library's category lists are its category items. */
typealias VideoClipList = VideoClipCategoryItem

/**
 * A category of the video library: its name and thumbnail in the category row, and the clips
 * ([VideoClipItem]s, or a [VideoClipAddItem]) that the library's grid shows when it is picked.
 */
open class VideoClipCategoryItem : AbstractIdItem {
    private val clips: DataSourceArrayList<AbstractIdItem>

    val videoClips: List<AbstractIdItem>
        get() = clips

    constructor(identifier: String, name: String?, thumbnail: ImageSource?, videoClips: List<AbstractIdItem>) : super(identifier, name, thumbnail) {
        clips = DataSourceArrayList<AbstractIdItem>().apply { addAll(videoClips) }
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        @Suppress("UNCHECKED_CAST")
        clips = parcel.readParcelable<Parcelable>(VideoClipItem::class.java.classLoader) as DataSourceArrayList<AbstractIdItem>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(clips, flags)
    }

    override fun getLayout(): Int = ItemLayout.FOLDER

    override fun isSelectable(): Boolean = true

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipCategoryItem> {
            override fun createFromParcel(source: Parcel) = VideoClipCategoryItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipCategoryItem>(size)
        }
    }
}

/*
 * A fixed library entry with a set id, the add-video label and an add icon. It uses its own row
 * layout and reports itself as not selectable. Its Parcel constructor restores only the parent's
 * fields, because the class keeps no state of its own.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.LayoutIds

/** The library item that opens the system's video picker. */
open class VideoClipAddItem : AbstractIdItem {
    constructor() : super("imgly_video_clip_add", R.string.pesdk_videoLibrary_button_add, ImageSource.create(R.drawable.imgly_icon_add))

    protected constructor(parcel: Parcel) : super(parcel)

    override fun getLayout(): Int = LayoutIds.VIDEO_ADD

    override fun isSelectable(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipAddItem> {
            override fun createFromParcel(source: Parcel) = VideoClipAddItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipAddItem>(size)
        }
    }
}

package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option of the sticker options tool; the panel acts on its id.
 */
open class StickerOption : OptionItem {

    constructor(id: Int, nameRes: Int, icon: ImageSource?) : super(id, nameRes, icon)

    protected constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerOption> {
            override fun createFromParcel(source: Parcel) = StickerOption(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerOption>(size)
        }
    }
}

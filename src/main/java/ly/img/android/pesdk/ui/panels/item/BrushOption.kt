package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option of the brush tool (size, hardness, colour); the panel acts on its id and marks the
 * option whose value the slider shows.
 */
open class BrushOption : OptionItem {

    constructor(id: Int, nameRes: Int, icon: ImageSource?) : super(id, nameRes, icon)

    constructor(id: Int, nameRes: Int) : super(id, nameRes, null)

    protected constructor(source: Parcel) : super(source)

    override fun isSelectable(): Boolean = true

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrushOption> {
            override fun createFromParcel(source: Parcel) = BrushOption(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushOption>(size)
        }
    }
}

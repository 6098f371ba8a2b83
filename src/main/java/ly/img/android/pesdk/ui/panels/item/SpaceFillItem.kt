/*
 * Widens a SpaceItem gap by an integer weight, which it stores and parcels after the fields of
 * SpaceItem.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * A gap that is [weight] times as wide as a [SpaceItem].
 */
open class SpaceFillItem : SpaceItem {

    val weight: Int

    constructor(weight: Int) : super() {
        this.weight = weight
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        weight = parcel.readInt()
    }

    /**
     * Scales the base gap, which SpaceItem rounds from 16 dp. At density 2.0 that is 32 px, so a
     * weight of 3 gives 96 px and a weight of 0 gives no gap.
     */
    override fun getSpace(): Int = super.getSpace() * weight

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(weight)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceFillItem> {
            override fun createFromParcel(parcel: Parcel) = SpaceFillItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SpaceFillItem>(size)
        }
    }
}

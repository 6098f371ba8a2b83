/*
 * Wraps one ARGB int that round-trips through a Parcel, and compares equal only to an object of
 * the exact same class holding the same value.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A colour (an ARGB int) that a colour list item shows and a colour panel applies.
 */
open class ColorAsset : Parcelable {
    private val colorValue: Int

    constructor(color: Int) {
        colorValue = color
    }

    protected constructor(parcel: Parcel) {
        colorValue = parcel.readInt()
    }

    open fun getColor(): Int = colorValue

    /**
     * Because javaClass is compared, a subclass never equals a plain ColorAsset with the same
     * colour.
     */
    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as ColorAsset).colorValue == colorValue

    override fun hashCode(): Int = colorValue

    /**
     * Only the int is written, and the protected constructor reads it back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(colorValue)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAsset> = object : Parcelable.Creator<ColorAsset> {
            override fun createFromParcel(source: Parcel): ColorAsset = ColorAsset(source)
            override fun newArray(size: Int): Array<ColorAsset?> = arrayOfNulls(size)
        }
    }
}

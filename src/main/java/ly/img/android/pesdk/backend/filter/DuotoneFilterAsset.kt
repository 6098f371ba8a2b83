package ly.img.android.pesdk.backend.filter

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Duotone color filter.
 *
 * Duotones are color filters that map the light parts of an image to one color (here called
 * [colorLight]) and the dark parts to another [colorDark].
 *
 * @property colorDark Color that is used to replace colors in the darker parts of images when
 * applying the filter.
 * @property colorLight Color that is used to replace colors in the lighter parts of images when
 * applying the filter.
 *
 * @see FilterAsset
 */
@SuppressLint("ParcelCreator")
open class DuotoneFilterAsset : FilterAsset, FilterAsset.ColorFilter {
    val colorDark: Int
    val colorLight: Int

    /**
     * @param id id of the filter
     * @param colorDark The color to use with this filter
     * @param colorLight The color to use with this filter
     */
    constructor(id: String, colorDark: Int, colorLight: Int) : super(id) {
        this.colorDark = colorDark
        this.colorLight = colorLight
    }

    /**
     * The maximum limit for this filter.
     */
    override val maxIntensity: Float
        get() = MAX_INTENSITY

    /**
     * The default intensity for this filter.
     */
    override val intensity: Float
        get() = DEFAULT_INTENSITY

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other?.javaClass != javaClass)
            return false

        other as DuotoneFilterAsset

        return id == other.id && colorDark == other.colorDark && colorLight == other.colorLight
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixes both colors into the parent hash with the usual 31 multiplier, so assets that
        // differ only in a color usually hash differently.
        result = 31 * result + colorDark
        result = 31 * result + colorLight
        return result
    }

    override fun getConfigType(): Class<out Any> = FilterAsset::class.java

    override fun describeContents() = 0

    /**
     * The parent fields come first, then colorDark, then colorLight. The parcel constructor reads
     * in this same order, so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeInt(colorDark)
        dest.writeInt(colorLight)
    }

    /**
     * Reads the two colors in the order writeToParcel wrote them: dark first, then light.
     */
    @Suppress("LeakingThis")
    protected constructor(parcel: Parcel) : super(parcel) {
        colorDark = parcel.readInt()
        colorLight = parcel.readInt()
    }

    /**
     * Creator for [DuotoneFilterAsset]
     */
    companion object {

        // region Parcel Interface
        @JvmField
        val CREATOR: Parcelable.Creator<DuotoneFilterAsset> = object : Parcelable.Creator<DuotoneFilterAsset> {

            override fun createFromParcel(source: Parcel) = DuotoneFilterAsset(source)

            override fun newArray(size: Int) = arrayOfNulls<DuotoneFilterAsset>(size)
        }

        /**
         * Default and maximum are both 0.5, so a duotone starts at its strongest allowed
         * intensity.
         */
        private val MAX_INTENSITY = 0.5f
        private val DEFAULT_INTENSITY = 0.5f

        // endregion
    }
}

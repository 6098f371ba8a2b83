package ly.img.android.pesdk.backend.filter

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * FilterAssets describing a specific Filter.
 */
@SuppressLint("ParcelCreator")
open class FilterAsset : AbstractAsset {

    /**
     * Whether this filter is enabled by default
     */
    private var defaultEnabled = true

    /**
     * Returns true if the filter is a [ColorFilter]
     */
    val isColorFilter: Boolean
        get() = this is ColorFilter

    /**
     * Return the default intensity value
     */
    open val intensity: Float = 0f // DEFAULT VALUE

    /**
     * Return the max intensity value
     */
    open val maxIntensity: Float = 1f // DEFAULT VALUE

    /**
     * Create a filter asset
     *
     * @param id of this filter asset
     */
    protected constructor(id: String) : super(id)

    private val presets: MutableList<Any> = mutableListOf()

    /**
     * Every filter subclass reports FilterAsset as its config type, so all filters are grouped
     * under one config kind.
     */
    override fun getConfigType(): Class<out Any> = FilterAsset::class.java

    override fun describeContents() = 0

    /**
     * The base class writes nothing of its own, so the parcel holds only what AbstractAsset
     * writes, and subclasses append their fields after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    /**
     * Reads only what AbstractAsset wrote. It must mirror writeToParcel exactly, or later fields
     * read from the wrong offset.
     */
    @Suppress("LeakingThis")
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Marker interface to use the asset as color filter
     */
    interface ColorFilter

    /**
     * Creator for [FilterAsset]
     */
    @Suppress("CanBeParameter")
    companion object {

        /**
         * Create an asset without any filter
         */
        @JvmField
        val NONE = FilterAsset("imgly_filter_none")

        /* Parcel Interface */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterAsset> {

            // Always yields a plain FilterAsset. Subclasses need their own CREATOR to be restored
            // as their own type.
            override fun createFromParcel(source: Parcel) = FilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterAsset>(size)
        }
    }
}

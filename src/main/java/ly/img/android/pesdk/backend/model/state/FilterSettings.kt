/*
 * Holds the chosen filter (FilterAsset.NONE by default) and its intensity (1 by default). Both
 * live in ImglySettings property delegates with the PRIMITIVE revert strategy and their own name
 * strings.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The selected filter and its intensity.
 */
open class FilterSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var filter: FilterAsset by property(FilterAsset.NONE, RevertStrategy.PRIMITIVE, true, "FilterSettings.FILTER")

    /**
     * Stored privately, so callers read it through the read-only intensity property and change it
     * only through setIntensity.
     */
    private var intensityValue: Float by property(1f, RevertStrategy.PRIMITIVE, true, "FilterSettings.INTENSITY")

    val intensity: Float
        get() = intensityValue

    fun setIntensity(intensity: Float) {
        // Stores the value exactly as given, with no clamping.
        intensityValue = intensity
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel) = FilterSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterSettings>(size)
        }
    }
}

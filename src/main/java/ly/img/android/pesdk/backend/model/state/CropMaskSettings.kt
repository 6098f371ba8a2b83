package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings holding the radius of the crop mask.
 */
open class CropMaskSettings : ImglySettings {
    /**
     * Creates a new [CropMaskSettings].
     */
    constructor() : this(null) {}

    /**
     * Creates a new [CropMaskSettings] from [Parcel].
     * See [Parcelable].
     *
     * @param parcel the [Parcel] the settings will be created from
     */
    constructor(parcel: Parcel?) : super(parcel) {}

    /**
     * Returns a clone of this object.
     *
     * @return a clone of this object
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The radius of the crop mask.
     */
    private var radius: Int by DefaultSettingProperty(0, Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("CropMaskSettings.RADIUS"),
        null, null, null, null, null)

    companion object {
        /**
         * The [Parcelable.Creator] for creating [CropMaskSettings] from [Parcel].
         *
         * @see Parcelable.Creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                return CropMaskSettings(source)
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}

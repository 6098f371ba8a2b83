package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import blend.BlendMode

/**
 * Configure an blend mode entry for the brush mode
 *
 */
open class BlendModeAsset: AbstractAsset {

    companion object {
        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlendModeAsset> {
            override fun createFromParcel(source: Parcel): BlendModeAsset {
                return BlendModeAsset(source)
            }

            override fun newArray(size: Int): Array<BlendModeAsset?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The blend mode
     *
     */
    private val mode: BlendMode

    /**
     * Construct an brush entry
     *
     * @param id an unique id string with this format "imgly_sticker_brush_mode_name"
     * @param mode the blend mode that should be configured
     */
    constructor(id: String, mode: BlendMode) : super(id) {
        // The mode is the only field that takes part in equals and hashCode, so two entries with
        // different ids but the same mode compare equal.
        this.mode = mode
    }

    override fun getConfigType(): Class<*>? = BlendModeAsset::class.java

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BlendModeAsset

        if (mode != other.mode) return false

        return true
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written as its ordinal, so reordering or inserting BlendMode constants changes how
        // existing parcels are read back.
        dest.writeInt(mode.ordinal)
    }

    override fun describeContents() = 0

    /**
     * Construct the asset from an Parcel.
     *
     * @suppress
     * @param parcel The Parcel to construct from
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // Must be read after the super constructor has consumed the base fields, in the same order
        // writeToParcel wrote them.
        val i = parcel.readInt();
        // An ordinal of -1 falls back to NORMAL; any other value out of range throws
        // ArrayIndexOutOfBoundsException.
        mode = if (i == -1) BlendMode.NORMAL else BlendMode.values()[i]
    }
}

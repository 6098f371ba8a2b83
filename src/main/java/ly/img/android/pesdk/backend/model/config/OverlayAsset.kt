package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import blend.BlendMode

import ly.img.android.pesdk.backend.decoder.ImageSource

import app.license.DrawableIds

/**
 * Configure an overlay asset
 */
open class OverlayAsset : AbstractAsset {

    /**
     * The source pointing to an overlay image
     */
    val overlaySource: ImageSource

    /**
     * These defaults are always overwritten by every constructor.
     */
    private var opacity: Float = 0.5f
    private var blendMode: BlendMode = BlendMode.NORMAL

    /**
     * Construct an overlay entry
     *
     * @param identifier a unique id string with this format "imgly_overlay_name"
     * @param overlaySource the ImageSource pointing to an overlay image
     */
    constructor(identifier: String?, overlaySource: ImageSource, defaultBlendMode: BlendMode, opacity: Float): super(identifier!!) {
        this.overlaySource = overlaySource
        this.blendMode = defaultBlendMode
        this.opacity = opacity
    }

    /**
     * Construct an overlay entry
     *
     * @param identifier a unique id string with this format "imgly_overlay_name"
     * @param overlayResId the drawable id which points to an overlay image in the drawable folder
     */
    constructor(identifier: String?, overlayResId: Int, defaultBlendMode: BlendMode, opacity: Float): super(identifier!!) {
        this.overlaySource = ImageSource.create(overlayResId)
        this.blendMode = defaultBlendMode
        this.opacity = opacity
    }

    /**
     * Getter to access the set blend mode
     */
    fun getDefaultBlendMode() = blendMode

    /**
     * Getter to access the set opacity
     */
    fun getDefaultIntensity() = opacity

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OverlayAsset

        // Only the overlay source decides equality, so opacity and blend mode are ignored.
        if (overlaySource != other.overlaySource) return false

        return true
    }

    override fun hashCode(): Int {
        return overlaySource.hashCode()
    }

    override fun getConfigType(): Class<*>? = OverlayAsset::class.java


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        dest.writeFloat(opacity)
        // Written as an ordinal, so reordering the BlendMode constants breaks existing parcels.
        dest.writeInt(blendMode.ordinal)
    }

    override fun describeContents() = 0

    /**
     * Construct the asset from an Parcel.
     *
     * @suppress
     * @param parcel The Parcel to construct from
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        this.overlaySource = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        opacity = parcel.readFloat()
        // Unlike BlendModeAsset, there is no -1 fallback here, so an out-of-range value throws.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    companion object {
        /**
         * @suppress
         */
        @JvmField
        val NONE = OverlayAsset("imgly_overlay_none", DrawableIds.overlayNone, BlendMode.NORMAL, 1f)

        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(source: Parcel): OverlayAsset {
                return OverlayAsset(source)
            }

            override fun newArray(size: Int): Array<OverlayAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}

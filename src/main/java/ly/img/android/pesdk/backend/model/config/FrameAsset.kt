package ly.img.android.pesdk.backend.model.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.chunk.RectCache

import java.math.BigDecimal
import java.math.MathContext

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.utils.asComparable

/**
 * The [FrameAsset] supports both vector and bitmap frames with a fix aspect ratio
 * or frames with no aspect ratio but need a [CropAspectAsset].
 *
 */
open class FrameAsset : AbstractAsset {

    private val ratio: Float
    private var fixedAspect: Boolean = false
    private var sticky: Boolean = false
    private var frameSource: ImageSource? = null
    private var previewSource: ImageSource? = null
    private var cropAspect: CropAspectAsset? = null
    private var imageLimit: Rect? = null
    private var hashSeed: Int
    private var customPatch: CustomPatchFrameAsset? = null
    private var cachedBounds: Rect? = null

    companion object {
        /**
         * Defines the tolerance between an entry aspect ratio and value ratio in [matchesAspect].
         */
        @JvmField
        var tolerance: Double = 1.0e-3

        /**
         * An empty Frame Asset without frame source and without [CustomPatchFrameAsset].
         */
        @JvmField
        val NONE = FrameAsset("imgly_frame_none", null as CustomPatchFrameAsset?, 1.0f)

        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameAsset> {
            override fun createFromParcel(source: Parcel): FrameAsset {
                return FrameAsset(source)
            }

            override fun newArray(size: Int): Array<FrameAsset?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Construct a Frame asset expects an identifier, and a [CustomPatchFrameAsset] it can be used
     * for most [FrameAsset]s
     *
     * @param id an unique id string with this format "imgly_frame_name"
     * @param customPatch defines how to draw the frame
     * @param fixedAspect should the frame has as it's default aspect ratio from the image
     */
    constructor(id: String, customPatch: CustomPatchFrameAsset?, ratio: Float, fixedAspect: Boolean = false) : this(id, customPatch, ratio, fixedAspect, Int.MIN_VALUE)

    /**
     * Construct a Frame asset expects an identifier, and a [CustomPatchFrameAsset] it can be used
     * for most [FrameAsset]s
     *
     *
     * Hash seed is used as the generated hashCode.
     *
     * @param identifier an unique id string with this format "imgly_frame_name"
     * @param customPatch defines how to draw the frame
     * @param fixedAspect should the frame has as it's default aspect ratio from the image
     * @param hashSeed the value returned by [hashCode]
     */
    private constructor(identifier: String, customPatch: CustomPatchFrameAsset?, ratio: Float, fixedAspect: Boolean, hashSeed: Int) : super(identifier) {
        this.customPatch = customPatch
        this.fixedAspect = fixedAspect
        this.ratio = ratio
        this.sticky = false
        this.hashSeed = hashSeed
    }

    /**
     * @return if the asset defines a fixed aspect ratio
     */
    open fun isFixedAspect() = fixedAspect

    /**
     * @return if the asset needs a too be there or not
     */
    open fun isSticky() = sticky

    /**
     * @return if we should use a [CustomPatchFrameAsset] to draw the resource
     */
    open fun usesCustomPatch() = customPatch != null || isEmpty()

    /**
     * @return if this frame does define a image
     */
    open fun isEmpty() = frameSource == null && customPatch == null

    /**
     * Get the aspect ratio of the image. If the image was croped to a different aspect ratio not the
     * image but the aspect ratio of the crop is returned
     *
     * @return the aspect ratio as a [BigDecimal]
     */
    open fun aspectRatio(): BigDecimal? {
        return when {
            // Custom patch and empty frames report no aspect ratio, even when a crop aspect is
            // set.
            usesCustomPatch() -> null
            // A free crop is skipped here and falls through to the image aspect.
            cropAspect != null && cropAspect?.isFreeCrop() == false -> cropAspect?.getAspect()
            else -> imageAspect()
        }
    }

    fun getRatio() = ratio

    /**
     * The actual aspect ratio of the frame image
     *
     * @return the aspect ratio as a [BigDecimal]
     */
    open fun imageAspect(): BigDecimal {
        // getImageLimit() never returns null, because it fills itself from computeBounds() on
        // first use.
        val imageLimit = getImageLimit()!!
        // DECIMAL32 keeps 7 significant digits, e.g. 1920/1080 gives 1.777778. With no frame
        // source the bounds are 0x0, and dividing by a zero height throws ArithmeticException.
        return imageLimit.width().toBigDecimal().divide(imageLimit.height().toBigDecimal(), MathContext.DECIMAL32)
    }

    override fun getConfigType(): Class<*> = FrameAsset::class.java

    /**
     * @return if this [FrameAsset] has no aspect ratio
     */
    open fun isUnrestricted() = cropAspect?.isFreeCrop() != false

    /**
     * @return the [CustomPatchFrameAsset] used by this [FrameAsset]
     */
    fun getCustomPatch() = customPatch

    /**
     * The bounds of the frame
     *
     * @return the original size of the frame as a [Rect]
     */
    open fun computeBounds(): Rect {
        // The bounds are computed once from the frame source size and cached. Later changes to the
        // source size are not picked up.
        if (cachedBounds == null) {
            val sizeFrame = (frameSource?.size ?: ImageSize.EMPTY)
            cachedBounds = RectCache.get(0, 0, sizeFrame.width, sizeFrame.height)
        }
        return cachedBounds!!
    }

    /**
     * Get the preview [ImageSource] for this Frame
     *
     * @return The preview source
     */
    fun getPreviewSource(): ImageSource? = previewSource

    /**
     * Get the [ImageSource] of the Frame img
     *
     * @return the source of the frame
     */
    fun getFrameSource(): ImageSource? = frameSource


    override fun hashCode(): Int {
        return hashSeed
    }

    /**
     * Get the hashSeed
     *
     * @return the hash seed used by [hashCode]
     */
    internal fun getHashSeed(): Int = hashSeed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) {
            return false
        }
        other as FrameAsset

        // The seed is compared first, so assets built through the public constructor all pass this
        // check on the seed alone.
        val sameSeed = hashSeed == other.hashSeed
        // A null frame source only matches another null.
        val sameFrame = frameSource?.let { it == other.frameSource } ?: (other.frameSource === frameSource)
        val samePreview = previewSource?.let { it == other.previewSource } ?: (other.previewSource === previewSource)

        val sameRatio = ratio == other.ratio
        // Two assets without a custom patch match; a null patch only matches another null.
        val samePatch = customPatch == other.customPatch

        return sameSeed && sameFrame && samePreview && sameRatio && samePatch
    }

    /**
     * Get the rect representing the frame in the image
     *
     * @return the limiting rect of the frame represent the frame
     */
    open fun getImageLimit(): Rect? {
        if (imageLimit == null) {
            imageLimit = computeBounds()
        }
        return imageLimit
    }

    /**
     * Check if the given [CropAspectAsset] matches the aspect ratio of this frame within [tolerance]
     *
     * @param cropAspect The [CropAspectAsset] to compare
     * @return `true` if the aspect ratios match
     */
    open fun matchesAspect(cropAspect: CropAspectAsset?): Boolean {
        // When aspectRatio() is null the crop aspect is compared with itself, so the difference is
        // 0 and the result is true. A null crop aspect matches only when the stored one is also
        // null.
        return this.cropAspect === cropAspect || (cropAspect != null) && cropAspect.getAspect()
                .subtract(aspectRatio() ?: cropAspect.getAspect())
                .abs()
                .asComparable()
                .isLessThan(BigDecimal(tolerance))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The field order here must match the Parcel constructor exactly.
        dest.writeByte(if (sticky) 1 else 0)
        dest.writeParcelable(frameSource, flags)
        dest.writeParcelable(previewSource, flags)
        dest.writeParcelable(cropAspect, flags)
        dest.writeParcelable(imageLimit, flags)
        dest.writeInt(hashSeed)
        dest.writeParcelable(customPatch, flags)
        dest.writeFloat(ratio)
        dest.writeInt(if (fixedAspect) 1 else 0)
        dest.writeParcelable(cachedBounds, flags)
    }

    override fun describeContents() = 0

    /**
     * Construct the asset from an Parcel.
     *
     * @suppress
     * @param in The Parcel to construct from
     */
    protected constructor(`in`: Parcel) : super(`in`) {
        // Reads the fields in the same order writeToParcel wrote them.
        sticky = `in`.readByte().toInt() != 0
        frameSource = `in`.readParcelable<ImageSource>(ImageSource::class.java.classLoader)
        previewSource = `in`.readParcelable<ImageSource>(ImageSource::class.java.classLoader)
        cropAspect = `in`.readParcelable<CropAspectAsset>(CropAspectAsset::class.java.classLoader)
        imageLimit = `in`.readParcelable<Rect?>(Rect::class.java.classLoader)
        hashSeed = `in`.readInt()
        customPatch = `in`.readParcelable<CustomPatchFrameAsset>(CustomPatchFrameAsset::class.java.classLoader)
        ratio = `in`.readFloat()
        fixedAspect = `in`.readInt() != 0
        cachedBounds = `in`.readParcelable<Rect?>(Rect::class.java.classLoader)
    }

}

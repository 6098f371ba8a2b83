package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Configure an image sticker
 *
 */
open class ImageStickerAsset : AbstractAsset {

    /**
     * @suppress return the config class
     */
    override fun getConfigType(): Class<*>? = ImageStickerAsset::class.java

    companion object {

        /**
         * Current default options.
         *
         * @see StickerOptionMode for further information
         */
        @JvmField
        var defaultOptions: StickerOptionMode = StickerOptionMode.NO_OPTIONS

        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(source: Parcel): ImageStickerAsset {
                return ImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<ImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Uploads an ImageSticker from an Uri
         * It automatically generates a temporary ID and fixes the exif rotation of the image.
         * The sticker is flagged as temporary entry.
         *
         * @param stickerUri Uri which points to the sticker which should be uploaded
         *
         * @return the Asset for the upload sticker
         */
        @JvmStatic
        fun createFromUri(stickerUri: Uri?): ImageStickerAsset {
            val sourceImage = ImageSource.create(stickerUri)

            // Rotation is fixed before the asset is built, so the stored source already has its
            // exif rotation applied.
            sourceImage.fixExifRotation()

            // The random UUID suffix gives each upload a distinct id.
            val asset = ImageStickerAsset("imgly_upload_" + UUID.randomUUID(), sourceImage, defaultOptions)
            asset.flagAsTemporary()
            return asset
        }

        /**
         * Uploads an ImageSticker from an [ImageSource].
         * It automatically generates a temporary ID.
         * The sticker is flagged as temporary entry.
         *
         * @param imageSource The sticker [ImageSource] which should be used for this sticker.
         *
         * @return the Asset for the upload sticker
         */
        @JvmStatic
        fun createFromSource(imageSource: ImageSource): ImageStickerAsset {
            val asset = ImageStickerAsset(
                "imgly_upload_" + UUID.randomUUID(),
                imageSource, defaultOptions
            )
            asset.flagAsTemporary()
            return asset
        }
    }

    /**
     * Modification flags of the Asset
     */
    enum class StickerOptionMode {
        NO_OPTIONS,

        SOLID_STICKER,

        COLORIZED_STICKER,

        ADJUSTMENT_OPTIONS;

        /**
         * These aliases point at the enum constants and can be reassigned within the module.
         */
        internal companion object {
            @JvmField
            internal var solid = StickerOptionMode.SOLID_STICKER

            @JvmField
            internal var colorized = StickerOptionMode.COLORIZED_STICKER
        }

    }

    /**
     *
     * The source pointing to an sticker image
     */
    val source: ImageSource

    /**
     * Null is allowed. It is written to the parcel as -1 and read back as null.
     */
    private val options: StickerOptionMode?

    /**
     * The number of variants of this sticker
     */
    open val version: Int
        get() = source.variantCount

    /**
     * Construct an sticker entry
     *
     * @param identifier an unique id string with this format "imgly_sticker_name"
     * @param stickerSource the ImageSource pointing to an sticker image
     */
    constructor(identifier: String?, stickerSource: ImageSource, options: StickerOptionMode? = StickerOptionMode.NO_OPTIONS) : super(identifier!!) {
        this.source = stickerSource
        this.options = options
    }


    /**
     * Construct an sticker entry
     *
     * @param identifier an unique id string with this format "imgly_sticker_name"
     * @param stickerResId the drawable id which points to an sticker image in the drawable folder
     */
    constructor(identifier: String?, stickerResId: Int, options: StickerOptionMode?) : super(identifier!!) {
        source = ImageSource.create(stickerResId)
        this.options = options
    }

    /**
     * @return The options for this Asset
     */
    fun getOptions() = options

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageStickerAsset

        // The source is declared non-null, so only the first branch runs. That branch compares
        // both source and options, matching hashCode.
        if (source != null) {
            if (source != other.source || options != other.options) {
                return false
            }
        } else if (other.source != null || options != other.options) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return (source?.hashCode() ?: 0) * 31 + (options?.hashCode() ?: 0)
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(source, flags)
        // Written as an ordinal, so the order of StickerOptionMode constants is part of the parcel
        // format.
        dest.writeInt(if (options == null) -1 else options.ordinal)
    }

    override fun describeContents() = 0


    /**
     * Construct the asset from an Parcel.
     *
     * @suppress
     * @param in The Parcel to construct from
     */
    protected constructor(`in`: Parcel) : super(`in`) {
        // The !! throws if the parcel held a null source.
        this.source = `in`.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        val i = `in`.readInt()
        options = if (i == -1) null else StickerOptionMode.values()[i]
    }
}

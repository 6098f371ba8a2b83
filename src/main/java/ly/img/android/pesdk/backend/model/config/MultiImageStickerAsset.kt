/*
 * Groups several image stickers under one id and reports their count as the version, so each
 * variant index maps to one stored sticker. The base asset takes the first sticker's source and
 * the given options, and this class keeps its own list of the stickers. Equality and hashing use
 * that list plus the options. Parcelling writes the base fields before the list, and the Parcel
 * constructor reads them back in the same order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A sticker asset that groups several [ImageStickerAsset]s.
 */
class MultiImageStickerAsset : ImageStickerAsset, AbstractAsset.LegacyVersion {

    /**
     * Counts the stored stickers rather than the source's variants, so a list of three stickers
     * gives version 3.
     */
    override val version: Int
        get() = stickerAssets.size

    /**
     * @suppress
     */
    private val stickerAssets: MutableList<ImageStickerAsset>

    /**
     * The list must not be empty, because first() throws on an empty list before any field is set.
     */
    constructor(
            id: String,
            stickerAssets: List<ImageStickerAsset>,
            options: StickerOptionMode? = StickerOptionMode.NO_OPTIONS
    ) : super(id, stickerAssets.first().source, options) {
        val size = stickerAssets.size
        // Copies the references into a new list, so later changes to the caller's list don't
        // change this asset.
        this.stickerAssets = ArrayList(size)
        for (index in 0 until size) {
            this.stickerAssets.add(stickerAssets[index])
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // Equality uses the full sticker list and the options, the same fields as hashCode.
        other as MultiImageStickerAsset
        return stickerAssets == other.stickerAssets && getOptions() == other.getOptions()
    }

    override fun hashCode(): Int {
        return stickerAssets.hashCode() * 31 + (getOptions()?.hashCode() ?: 0)
    }


    /**
     * @suppress
     * @param index
     */
    override fun createAsset(index: Int): ImageStickerAsset = stickerAssets[index]


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The list goes after the base fields because the Parcel constructor reads it only after
        // super(parcel) has read those fields.
        super.writeToParcel(dest, flags)
        dest.writeList(stickerAssets)
    }

    override fun describeContents() = 0

    /**
     * Construct the asset from an Parcel.
     *
     * @suppress
     * @param parcel The Parcel to construct from
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        this.stickerAssets = parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>
    }


    companion object {
        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(source: Parcel): MultiImageStickerAsset {
                return MultiImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<MultiImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}

package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import brushresources.BrushIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource
import optionresources.OptionImages

/**
 * Is an [BrushOption] that takes the set color src of it and create a Bitmap with that color.
 */
class BrushColorOption : BrushOption {
    /**
     * The color source and it's public Api
     */
    private val colorFillSource: ColorFillSource = ColorFillSource(
        ImageSource.create(OptionImages.colorFillBase),
        ImageSource.create(OptionImages.colorFillOverlay)
    )

    /**
     * Integer value of the color of this brush color option in color form
     */
    /**
     * Set the RGB color of this ColorOption
     *
     * @param color RGB color value
     */
    /**
     * Return the ColorInt of this [BrushColorOption]
     *
     * @return Returns the ColorInt of this [BrushColorOption]
     */
    var color = 0

    /**
     * Creates a [BrushColorOption] with a given id.
     *
     * @param identifier A distinct identifier to disinterest this brush color item.
     * @param color      An RGB color value.
     */
    constructor(identifier: Int, @ColorInt color: Int) : super(identifier, BrushIds.colorOption) {
        // The color is an ARGB int, as marked by @ColorInt, and stays mutable after construction.
        this.color = color
    }

    /**
     * This constructor is a special android [Parcelable] constructor
     *
     * @param source source to read from
     */
    constructor(source: Parcel) : super(source) {
        // The color is read after the base fields, matching the order in writeToParcel.
        color = source.readInt()
    }

    /**
     * @inheritDoc
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
    }

    /** The icon is made from the colour, so there is always one. */
    override fun hasThumbnail(): Boolean = true

    /**
     * Returns if this thumbnail image should be optimized by AssetBitmapLoading features or not.
     *
     * @return Returns if the bitmap should be optimized by caching etc or not.
     */
    override fun hasStaticThumbnail(): Boolean {
        // Returns false because the thumbnail depends on the mutable color. A cached bitmap would
        // keep showing an old color after color changes.
        return false
    }

    /**
     * @inheritDoc
     */
    override fun getThumbnailBitmap(): Bitmap? {
        // The no-argument form delegates with a sample size of 1.
        return getThumbnailBitmap(1)
    }

    /**
     * @inheritDoc
     */
    override fun getThumbnailBitmap(sampleSize: Int): Bitmap {
        // sampleSize is ignored. The bitmap is produced from the current color on every call, so a
        // color change shows on the next request.
        return colorFillSource.getColoredBitmap(color)
    }

    /**
     * @inheritDoc
     */
    override fun isSelectable(): Boolean {
        // A brush color option can never be selected.
        return false
    }

    /**
     * CREATOR is the static field Android uses to rebuild this option from a Parcel.
     */
    companion object {
        /**
         * @inheritDoc
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BrushColorOption?> =
            object : Parcelable.Creator<BrushColorOption?> {
                /**
                 * @inheritDoc
                 */
                override fun createFromParcel(source: Parcel): BrushColorOption? { // Recreate this item out of the Parcel
                    return BrushColorOption(source)
                }

                /**
                 * @inheritDoc
                 */
                override fun newArray(size: Int): Array<BrushColorOption?> { // Create a array of this items that are empty
                    return arrayOfNulls(size)
                }
            }
    }
}

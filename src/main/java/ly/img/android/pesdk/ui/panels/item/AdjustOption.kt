package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import optionresources.OptionLayouts

/**
 * An [OptionItem] extended by a Float MIN and MAX.
 * In general, the SeekBar for this [OptionItem] is starting on MIN an ends
 * on MAX.
 */
open class AdjustOption : OptionItem {
    /**
     * The minimum value of the [AdjustOption]
     *
     * @return a float of the minimum value
     */
    val minValue: Float

    /**
     * The maximum value of the [AdjustOption]
     *
     * @return a float of the maximum value
     */
    val maxValue: Float

    /**
     * Creates a new AdjustOption, and set the titleId and the assetSource.
     * The [.minValue] and [.maxValue] are set to -1 to +1
     *
     * @param itemId      the id of the [AdjustOption]
     * @param titleId     the title for the [AdjustOption]
     * @param assetSource the drawable for the [AdjustOption]
     */
    constructor(
        itemId: Int,
        titleId: Int,
        assetSource: ImageSource?
    ) : this(itemId, titleId, assetSource, -1f, 1f)

    /**
     * Creates a new [AdjustOption] with a id, the titleId and the assetSource.
     * The [AdjustOption.minValue] and [AdjustOption.maxValue] is set by param.
     *
     * @param itemId      the id of the [AdjustOption]
     * @param titleId     the title for the [AdjustOption]
     * @param assetSource the drawable for the [AdjustOption]
     * @param minValue    the float of the MIN value
     * @param maxValue    the float of the MAX value
     */
    constructor(itemId: Int, titleId: Int, assetSource: ImageSource?, minValue: Float, maxValue: Float) : super(
        itemId, titleId, assetSource
    ) {
        // Nothing checks that minValue is at most maxValue, so callers must pass them in that
        // order. The three-argument constructor passes -1 and 1.
        this.minValue = minValue
        this.maxValue = maxValue
    }

    /**
     * This constructor is a special android [Parcelable] constructor
     *
     * @param source source to read from
     */
    protected constructor(source: Parcel) : super(source) {
        // Values are read in the same order writeToParcel writes them: base fields, then minValue,
        // then maxValue. Swapping either side alone would exchange the bounds.
        minValue = source.readFloat()
        maxValue = source.readFloat()
    }

    /**
     * @inheritDoc
     */
    override fun getLayout(): Int = OptionLayouts.adjustOption

    /**
     * @inheritDoc
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The write order must stay in step with the Parcel constructor.
        dest.writeFloat(minValue)
        dest.writeFloat(maxValue)
    }

    /**
     * @inheritDoc
     */
    override fun isSelectable(): Boolean {
        // An adjust option can always be selected.
        return true
    }

    /**
     * @inheritDoc
     */
    override fun describeContents(): Int {
        // A return of 0 means the parcel contains no file descriptors.
        return 0
    }

    /**
     * CREATOR must be a public static field named CREATOR so Android can recreate the option from
     * a Parcel.
     */
    companion object {
        /**
         * A static CREATOR field that generates instances of your Parcelable class from a Parcel.
         * This field is needed for Parcelling in Android.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdjustOption?> = object : Parcelable.Creator<AdjustOption?> {
            override fun createFromParcel(source: Parcel): AdjustOption {
                return AdjustOption(source)
            }

            override fun newArray(size: Int): Array<AdjustOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}

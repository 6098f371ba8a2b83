/*
 * Holds the watermark options (image, relative size, relative inset and alignment) as
 * ImglySettings properties. Each uses a primitive revert strategy and its own event name. Size and
 * inset sit in private backing properties that are reached only through explicit getters and
 * setters. Each setter passes the value through LongClamp with fixed bounds before storing it. The
 * parcel constructor and CREATOR let the settings be restored from an Android Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.LongClamp

open class WatermarkSettings : ImglySettings {
    /**
     * ImageSource to be set as watermark.
     */
    var image: ImageSource? by ImglySettings.DefaultSettingProperty<ImageSource?>(null, ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.IMAGE"), null, null, null, null, null)

    /**
     * Relative size of the watermark.
     */
    private var sizeValue: Float by ImglySettings.DefaultSettingProperty(0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.SIZE"), null, null, null, null, null)

    /**
     * Relative inset of the watermark.
     */
    private var insetValue: Float by ImglySettings.DefaultSettingProperty(0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.INSET"), null, null, null, null, null)

    /**
     * Alignment of the watermark.
     */
    var alignment: Alignment by ImglySettings.DefaultSettingProperty(Alignment.TOP_RIGHT, Alignment::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.ALIGNMENT"), null, null, null, null, null)

    /**
     * Returns the stored relative size, 0.2f unless a setter has changed it.
     */
    fun getSize(): Float {
        return sizeValue
    }

    fun setSize(value: Float) {
        // The value is passed through LongClamp with bounds 0.0f and 1.0f, and its result is
        // stored in the SIZE-tagged backing property.
        sizeValue = LongClamp(value, 0.0f, 1.0f)
    }

    /**
     * Returns the stored relative inset, 0.05f unless a setter has changed it.
     */
    fun getInset(): Float {
        return insetValue
    }

    fun setInset(value: Float) {
        // Uses the same LongClamp call as setSize, but with bounds 0.0f and 0.5f, and stores the
        // result in the INSET-tagged property.
        insetValue = LongClamp(value, 0.0f, 0.5f)
    }

    /**
     * Five placements for the watermark. The alignment property defaults to TOP_RIGHT.
     */
    enum class Alignment {
        CENTER,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /* Android Parcelable Deserialization Constructors */

    /**
     * Creates the settings, restored from the given parcel if one is given.
     */
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    /**
     * CREATOR builds instances through the parcel constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
            override fun createFromParcel(source: Parcel) = WatermarkSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<WatermarkSettings>(size)
        }
    }
}

/*
 * Holds twelve float color-adjustment values for the editor state and can restore them to neutral.
 * Each value is a DefaultSettingProperty delegate given a default, RevertStrategy.PRIMITIVE, a
 * true flag and two names: one for that value and the shared
 * ColorAdjustmentSettings.PREVIEW_DIRTY. Every assignment, including each one made by reset, goes
 * through that delegate's setter. Whether adjustments are available is answered by a feature
 * check, not by any of the stored values. Instances can be cloned or rebuilt from a Parcel through
 * CREATOR, which uses the protected parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings holding the values of the color adjustments.
 */
open class ColorAdjustmentSettings : ImglySettings {
    /**
     * Create the settings file.
     */
    constructor() : super() {}

    /**
     * Deserialize a [Parcel].
     *
     * @param parcel the [Parcel] to deserialize
     */
    protected constructor(parcel: Parcel) : super(parcel) {}

    /**
     * Returns a clone of this object.
     *
     * @return a clone of this object
     */
    public override fun clone(): Any {
        // Returns whatever ImglySettings.clone produces and does no copying of its own, so this
        // class adds nothing to how its delegated values are carried into the clone.
        return super.clone()
    }

    /**
     * Answers true only when hasFeature(Feature.ADJUSTMENTS) does, regardless of the adjustment
     * values. It is declared final, so subclasses of this open class cannot change the result.
     */
    final override val isAdjustmentsEnabled: Boolean
        get() = hasFeature(Feature.ADJUSTMENTS)

    /**
     * Black level adjustment.
     */
    var blacks: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BLACKS",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Brightness adjustment.
     */
    var brightness: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BRIGHTNESS",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Clarity adjustment.
     */
    var clarity: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CLARITY",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Contrast adjustment.
     */
    var contrast: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CONTRAST",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Exposure adjustment.
     */
    var exposure: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.EXPOSURE",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Gamma adjustment.
     */
    var gamma: Float by DefaultSettingProperty(1.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.GAMMA",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Highlight adjustment.
     */
    var highlight: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.HIGHLIGHT",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Saturation adjustment.
     */
    var saturation: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SATURATION",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Shadow adjustment.
     */
    var shadow: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHADOW",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Sharpness adjustment.
     */
    var sharpness: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHARPNESS",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Temperature adjustment.
     */
    var temperature: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.TEMPERATURE",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * White level adjustment.
     */
    var whites: Float by DefaultSettingProperty(0.0f, Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.WHITES",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null)

    /**
     * Resets all settings to neutral value.
     */
    fun reset() {
        // Gamma returns to 1f rather than 0f, matching its delegate default of 1.0f. The other
        // eleven values return to 0f, which is their default. Each line is a separate delegated
        // write, so resetting means twelve setter calls, not one combined update.
        gamma = 1f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    companion object {
        /**
         * The [Parcelable.Creator] for the ColorAdjustmentSettings.
         *
         * @see Parcelable
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            // This is the path by which a parcelled ColorAdjustmentSettings is turned back into an
            // object.
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                // The companion object can reach the protected Parcel constructor, so reading from
                // the Parcel is left to ImglySettings.
                return ColorAdjustmentSettings(source)
            }

            // Called with the length the framework wants for a typed array of these settings.
            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                // Each slot starts as null and stays null until the caller fills it. Passing a
                // size of 0 gives an empty array.
                return arrayOfNulls(size)
            }
        }
    }
}

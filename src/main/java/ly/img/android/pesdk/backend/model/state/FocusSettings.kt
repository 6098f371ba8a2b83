/*
 * Holds the parameters of a focus effect: its mode, centre, angle, inner and outer radii, and
 * intensity. Each value is a delegated property with a revert strategy. updateFocus writes the
 * position, angle and radii together and then fires position and radius events. The clamped
 * getters turn the stored radii into usable bounds that depend on intensity. The settings supply a
 * FocusLayer for drawing, and the CREATOR rebuilds them from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

open class FocusSettings : AbsLayerSettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun isTransient(): Boolean {
        return true
    }

    override fun getShowStateId(): Int? {
        return 0
    }

    /**
     * Whether the focus feature is available.
     */
    fun isLayerSupported(): Boolean {
        return hasFeature(Feature.FOCUS)
    }

    override fun createLayer(): LayerCallbacks {
        // The `!!` throws if these settings have no handler yet, so a layer can only be created
        // after binding.
        return FocusLayer(settingsHandler!!)
    }


    /**
     * The focus angle
     */
    var focusAngle: Float by property(0f, RevertStrategy.PRIMITIVE, true)
        private set
    /**
     * The focus x
     */
    var focusX: Double by property(0.5, RevertStrategy.PRIMITIVE, true)
        private set
    /**
     * The focus y
     */
    var focusY: Double by property(0.5, RevertStrategy.PRIMITIVE, true)
        private set

    /**
     * The focus Inner Radius Value
     */
    private var focusInnerRadiusValue: Double by property(0.25, RevertStrategy.PRIMITIVE, true)

    /**
     * The focus Outer Radius Value
     */
    private var focusOuterRadiusValue: Double by property(0.5, RevertStrategy.PRIMITIVE, true)

    /**
     * The intensity
     */
    var intensity: Float by property(0.5f, RevertStrategy.PRIMITIVE, true, "FocusSettings.INTENSITY")

    val clampedInnerRadius: Double
        get() {
            // A stored inner radius of 0 comes back as 0.01, and 2.0 comes back as 1.5.
            return focusInnerRadiusValue.coerceIn(SMOOTHING_EPSILON, 1.5)
        }

    public val clampedOuterRadius: Double
        get() {
            // The outer radius is kept at least intensity/20 beyond the inner one. For example,
            // inner 0.25 and intensity 0.5 give a lower bound of 0.275, so a stored 0.2 reads as
            // 0.275.
            val innerPlusU = clampedInnerRadius + (intensity / 20f)

            return focusOuterRadiusValue.coerceIn(innerPlusU, 2.5)

        }


    /**
     * Update focus.
     *
     * @param x     the x
     * @param y     the y
     * @param angle the angle
     * @param inner the innerFocusRadius
     * @param outer the outerFocusRadius
     */
    fun updateFocus(x: Double, y: Double, angle: Float, inner: Double, outer: Double): FocusSettings {
        // The raw radii are stored unclamped. Readers should use the clamped getters.
        focusX = x
        focusY = y
        focusAngle = angle
        focusInnerRadiusValue = inner
        focusOuterRadiusValue = outer

        // Both events fire on every call, even when no value changed.
        dispatchEvent("FocusSettings.POSITION")
        dispatchEvent("FocusSettings.GRADIENT_RADIUS")

        return this
    }

    override fun getSettingsName(): String? {
        return null
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    enum class MODE {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    /**
     * Unlike the position fields, the mode has its own event name and a public setter.
     */
    public var focusMode: MODE by property(MODE.NO_FOCUS, RevertStrategy.PRIMITIVE, true, "FocusSettings.MODE")

    companion object {

        private val SMOOTHING_EPSILON = 0.01

        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings {
                // Uses the protected Parcel constructor, which passes restoration on to the
                // superclass.
                return FocusSettings(source)
            }

            override fun newArray(size: Int): Array<FocusSettings?> {
                return arrayOfNulls(size)
            }
        }
    }


}

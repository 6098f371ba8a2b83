/*
 * Holds what the overlay layer draws: the asset (OverlayAsset.NONE by default), the blend mode
 * (BlendMode.NORMAL by default) and the intensity (1 by default). Each value sits in a private
 * delegated property behind a plain getter and setter. After the values are set, acceptChanges
 * asks EditorShowState for a new preview render. createLayer builds an OverlayLayer from the
 * settings handler and these settings.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode
import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The overlay image blended over the edited image: which overlay, its blend mode and intensity.
 */
open class OverlaySettings : AbsLayerSettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    private var overlayAssetValue: OverlayAsset by property(OverlayAsset.NONE, RevertStrategy.PRIMITIVE, true, "OverlaySettings.BACKDROP")
    private var blendModeValue: BlendMode by property(BlendMode.NORMAL, RevertStrategy.PRIMITIVE, true, "OverlaySettings.BLEND_MODE")
    private var intensityValue: Float by property(1f, RevertStrategy.PRIMITIVE, true, "OverlaySettings.INTENSITY")

    fun getOverlayAsset(): OverlayAsset = overlayAssetValue

    fun setOverlayAsset(asset: OverlayAsset) {
        overlayAssetValue = asset
    }

    fun getBlendMode(): BlendMode = blendModeValue

    fun setBlendMode(mode: BlendMode) {
        blendModeValue = mode
    }

    /** How strongly the overlay shows, 0..1. */
    fun getIntensity(): Float = intensityValue

    fun setIntensity(value: Float) {
        // Stores the value as given, with no clamp to 0..1.
        intensityValue = value
    }

    /** Shows the changed overlay in the preview. */
    fun acceptChanges() {
        // Only dispatches EditorShowState.PREVIEW_DIRTY, because the setters above trigger no
        // render themselves.
        getOrCreate(EditorShowState::class.java).requestRender()
    }

    override fun isTransient(): Boolean = true

    /**
     * Each call returns a new OverlayLayer bound to these settings.
     */
    override fun createLayer(): LayerCallbacks = OverlayLayer(settingsHandler, this)

    override fun getSettingsName(): String = "imgly_tool_overlay"

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel) = OverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlaySettings>(size)
        }
    }
}

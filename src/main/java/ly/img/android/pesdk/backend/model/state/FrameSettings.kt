package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.layer.CropFrameLayer
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class FrameSettings : AbsLayerSettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun isTransient(): Boolean {
        return true
    }

    override fun getShowStateId(): Int? {
        return 0
    }

    /**
     * Whether the frame feature is available.
     */
    fun isLayerSupported(): Boolean {
        return hasFeature(Feature.FRAME)
    }

    override fun createLayer(): CropFrameLayer {
        return CropFrameLayer(settingsHandler, this)
    }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        updateLayer()
    }

    /**
     * Select a valid frame which perfectly aligns with the current aspect.
     *
     * @param transformSettings as reference
     * @param config            to find the frame
     */
    fun autoSelectFrame(transformSettings: TransformSettings, config: AssetConfig) {
        val effectiveAspect = transformSettings.effectiveAspect
        // Nothing changes when the current frame uses a custom patch or already fits the effective
        // aspect.
        if (!frameConfigValue.usesCustomPatch() && !frameConfigValue.matchesAspect(transformSettings.effectiveAspect)) {
            val list = config.getConfigMap(FrameAsset::class.java)

            // A frame from the same group (hashSeed equal to groupId) that fits the aspect is
            // preferred; otherwise the first configured frame is used, and first() throws if the
            // map holds no frames.
            val transformOnTheFlyAsset = list
                    .firstOrNull {
                        it.getHashSeed() == groupId
                                && it.matchesAspect(effectiveAspect)
                    }
                    ?: list.first()

            // This leaves groupId alone, so later calls keep looking within the group chosen
            // through setFrameAsset.
            frameConfigValue = transformOnTheFlyAsset
            dispatchEvent("FrameSettings.FRAME_CONFIG")
        }

    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private var frameConfigValue: FrameAsset by property(FrameAsset.NONE, RevertStrategy.PRIMITIVE, true)
    private var groupId: Int by property(-1, RevertStrategy.PRIMITIVE, true)

    public var frameScale: Float by property(0f, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_SCALE")
    public var frameOpacity: Float by property(1f, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_OPACITY")

    public val frameAsset: FrameAsset
        get() = frameConfigValue

    /** Called by the frame tool when it opens and closes; nothing of the frame depends on it. */
    fun setEditMode(editMode: Boolean) {
    }

    /** Moves the frame layer to the top of the layer list. */
    fun bringToFront() {
        layerList.bringToFront(this)
    }

    override fun getAspectRatio(): Float {
        return DEFAULT_ASPECT
    }

    override fun getSettingsName(): String {
        return "imgly_tool_frame"
    }

    /**
     * Any two FrameSettings are equal regardless of their frame, scale or opacity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return true
    }

    fun setFrameAsset(value: FrameAsset) {
        // Picking a frame resets frameScale to the frame's ratio and records its hashSeed as the
        // group used by autoSelectFrame.
        frameConfigValue = value
        frameScale = value.getRatio()
        groupId = value.getHashSeed()
        dispatchEvent("FrameSettings.FRAME_CONFIG")

    }

    /**
     * Consistent with equals, which ignores every field; this value depends only on the class.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {
        /**
         * Mutable and shared by every instance, because getAspectRatio returns it.
         */
        @JvmField
        var DEFAULT_ASPECT = 1.1f
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel): FrameSettings {
                return FrameSettings(source)
            }

            override fun newArray(size: Int): Array<FrameSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}

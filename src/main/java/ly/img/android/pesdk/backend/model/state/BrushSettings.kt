package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class BrushSettings : AbsLayerSettings {

    /**
     * The size of the brush.
     */
    var brushSize: Float by ImglySettings.Value(
        0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("BrushSettings.SIZE"), null, null, null, null, null
    )

    /**
     * The hardness of the brush.
     */
    var brushHardness: Float by ImglySettings.Value(
        0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("BrushSettings.HARDNESS"), null, null, null, null, null
    )

    /**
     * The color as ARGB int, or null if no color has been set.
     */
    private var brushColorValue: Int? by ImglySettings.Value(
        null, Int::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("BrushSettings.COLOR"), null, null, null, null, null
    )

    /**
     * The Painting obj containing all stroke data.
     */
    var painting: Painting by ImglySettings.Value(
        Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true,
        arrayOf<String>(), null, null, null, null, null
    )
        /**
         * Only this class replaces the painting; outside callers change strokes through the
         * Painting object itself.
         */
        private set

    constructor() {
        // Gives each new instance its own Painting rather than the delegate's shared default
        // instance.
        painting = Painting()
    }

    /**
     * The painting and other values come from the parcel through the parent constructor, so no
     * fresh Painting is made here.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    override fun isSaveable(): Boolean {
        val chunks = painting.chunks
        // The chunk list is locked while reading its size because it is guarded by its own lock;
        // the finally block releases it even if reading throws.
        chunks.acquire()
        try {
            // Settings with no strokes are not saveable, so an empty painting is left out of saved
            // settings.
            return chunks.size > 0
        } finally {
            chunks.release()
        }
    }

    override fun getShowStateId(): Int? {
        return 2
    }

    override fun getAspectRatio(): Float {
        return 1f
    }

    override fun isTransient(): Boolean {
        return true
    }

    /**
     * True while the brush tool is open; only then does a touch on the layer paint. The brush
     * layer is the selected layer meanwhile, so that the editor's touches go to it.
     */
    var isInEditMode = false
        set(value) {
            field = value
            setActivated(value)
        }

    fun canPaint(): Boolean = isInEditMode

    fun isFeatureEnabled(): Boolean {
        return isFeatureEnabled(Feature.BRUSH)
    }

    override fun createLayer(): LayerCallbacks {
        // Requires a state handler to be set first; without one this throws a
        // NullPointerException.
        val layer = BrushLayer(getStateHandler()!!, this)
        return layer
    }

    /**
     * @return A new created [Brush] object
     * @see Brush
     */
    fun createBrush(): Brush = Brush(brushSize.toDouble(), brushHardness.toDouble(), brushColorOrDefault)

    /**
     * The color of the brush.<br></br>
     * format is ARGB where:<br></br>
     * alpha = 0 is invisible<br></br>
     * alpha = 255 is opaque<br></br>
     *
     * @return the color if set otherwise the [defaultBrushColor]
     */
    val brushColorOrDefault: Int
        get() = if (brushColorValue == null) defaultBrushColor else brushColorValue!!

    /**
     * The layer is refreshed as soon as a handler arrives so it reflects the current brush state.
     */
    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        updateLayer()
    }

    /**
     * Can be used to check if a color have been set to this [BrushSettings] before.
     *
     * @return true if color have been set.
     */
    open fun hasBrushColor(): Boolean {
        return brushColorValue != null
    }

    /**
     * Set the color of the brush.<br></br>
     * format is ARGB where:<br></br>
     * alpha = 0 is invisible<br></br>
     * alpha = 255 is opaque<br></br>
     *
     * @param brushColorValue - The new color of the brush.
     */
    fun setBrushColor(brushColorValue: Int) {
        this.brushColorValue = brushColorValue
    }

    /**
     * Removes all strokes (the brush tool's clear option).
     */
    fun reset() {
        painting.clear()
    }

    override fun getSettingsName(): String = "imgly_tool_brush"

    public override fun clone(): Any = super.clone()

    companion object {
        /**
         * The static settings creator that is used by [Parcel]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushSettings>(size)
        }

        @JvmField
        var defaultBrushColor = 0xFFFFFFFF.toInt()
    }
}

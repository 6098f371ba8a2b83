package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/**
 * Settings of a layer that places a sprite (image sticker, text, text design) on the image: its
 * centre relative to the image size, its size and rotation (kept by the subclasses), a horizontal
 * flip, the opacity, and the time range of a video in which it shows. Events are named by
 * [toEventKey], e.g. "ImageStickerLayerSettings.SpriteLayer.POSITION".
 */
abstract class SpriteLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /** Centre x relative to the image width. */
    var scrollX: Double by property(0.5, RevertStrategy.PRIMITIVE)

    /** Centre y relative to the image height. */
    var scrollY: Double by property(0.5, RevertStrategy.PRIMITIVE)

    /** Rotation in degrees on the image. */
    var rotate: Float by property(0f, RevertStrategy.PRIMITIVE)

    /** True once the sprite has been placed; a layer then keeps the placement instead of centring it. */
    var freeze: Boolean by property(false, RevertStrategy.PRIMITIVE)

    var isHorizontalFlipped: Boolean by property(false, RevertStrategy.PRIMITIVE)
        private set

    var opacity: Float by property(1f, RevertStrategy.PRIMITIVE, true, toEventKey("SpriteLayer.COLOR_FILTER"))

    /** Whether the parts of the sprite outside the crop are drawn in the outside color. */
    var colorFilter: Boolean by property(true, RevertStrategy.PRIMITIVE, true, toEventKey("SpriteLayer.COLOR_FILTER"))

    /** Start of the time range (nanoseconds of the video) in which the sprite shows. */
    var startTime: Long by property(0L, RevertStrategy.PRIMITIVE, true, toEventKey("SpriteLayer.TIME"))

    /** End of the time range (nanoseconds of the video) in which the sprite shows. */
    var endTime: Long by property(Long.MAX_VALUE, RevertStrategy.PRIMITIVE, true, toEventKey("SpriteLayer.TIME"))

    /** Whether the sprite is the active (edited) layer. */
    val isActive: Boolean
        get() = activated

    /** Whether the sprite is being edited (its handles show). */
    val isInEditMode: Boolean
        get() = activated

    /** Whether the placement was already set, e.g. restored, so that it is not reset. */
    val isStartedFromRecycled: Boolean
        get() = freeze

    /** The panel that edits this sprite. */
    open val optionsToolId: String?
        get() = null

    /** Scale of the sprite's aspect. */
    open val aspectScale: Float
        get() = 1f

    override fun isTransient(): Boolean = false

    /** The tool that a selection of the sprite opens: its options. */
    override fun getSettingsName(): String? = optionsToolId

    open fun isTransformable(): Boolean = false

    open fun isStickerLayer(): Boolean = false

    open fun isCroppable(): Boolean = true

    open fun getLayerTypeId(): Int? = null

    /** The full event name of [event] for this settings class. */
    open fun toEventKey(event: String): String = javaClass.simpleName + "." + event

    fun flipHorizontal() {
        isHorizontalFlipped = !isHorizontalFlipped
        notifyChange(toEventKey("SpriteLayer.POSITION"))
    }

    fun unflipHorizontal() {
        if (isHorizontalFlipped) flipHorizontal()
    }

    override fun applyActivation(active: Boolean, isLocalTrigger: Boolean) {
        val changed = activated != active
        super.applyActivation(active, isLocalTrigger)
        if (changed) notifyChange(toEventKey("EDIT_MODE"))
    }

    override fun createLayer(): LayerCallbacks = createLayerInstance()

    protected abstract fun createLayerInstance(): LayerCallbacks

    /** A new layer of another kind is about to replace the current one: the current one is detached. */
    protected fun onSourceSwapStart() {
        notifyDetached()
    }

    /** Under the settings lock: the current layer is dropped. */
    protected fun onSourceSwapLocked() {
        clearLayer()
    }

    /** The replacing layer is created and attached. */
    protected fun onSourceSwapEnd() {
        notifyAttached()
        layerList.markPreviewDirty()
    }
}

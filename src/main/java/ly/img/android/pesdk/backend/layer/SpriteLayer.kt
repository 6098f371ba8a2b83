package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A Layer that uses [SpriteLayerSettings] for tracking position and difference
 * rendering of content while editing.
 *
 * @see ImageStickerLayer
 */
abstract class SpriteLayer(stateHandler: StateHandler, private val settings: SpriteLayerSettings) :
        GlDrawLayer(stateHandler) {

    private val loadState by lazy {
        this.stateHandler.getOrCreate(LoadState::class.java)
    }

    private val videoState by lazy {
        this.stateHandler.getOrCreate(VideoState::class.java)
    }

    /**
     * True if the current video time lies between the start and end time of the settings.
     */
    private val isActiveAtCurrentTime: Boolean
        get() {
            val start = startTime
            val end = endTime
            val currentTime = videoState.currentTime
            // Both bounds are inclusive, so the layer is active at exactly startTime and at
            // exactly endTime.
            return start <= currentTime && currentTime <= end
        }

    private val endTime: Long
        get() = settings.endTime
    private val startTime: Long
        get() = settings.startTime

    /**
     * This [SpriteLayer] is Movable if active or locked
     */
    val isMovable: Boolean
        get() = settings.isActive || settings.listLocked

    /**
     * A layer can be selected while enabled even outside its time range, or while in range even
     * when disabled.
     */
    override fun isSelectable(): Boolean = isEnabled || isActiveAtCurrentTime

    override fun shouldDrawLayer(): Boolean {
        // && binds tighter than ||. Being active at the current time draws the layer on its own,
        // and otherwise the layer must be enabled while seeking is precise.
        return isEnabled && videoState.isSeekPrecise || isActiveAtCurrentTime
    }

}

package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.view.View
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * What the editor shows: the show state flags of the active tool (e.g. 16 crop mode, 32 crop
 * exclusion), the enabled gestures, the canvas view and its screen, stage and image rectangles, and
 * the events of the editor's life and of its touch handling.
 */
open class EditorShowState : ImglyState() {

    private var showState = DEFAULT_SHOW_STATE
    private var editorShown = false
    private var stageOverlapping = false
    private var canvasViewRef = WeakReference<View>(null)
    private val screen = Rect()
    private val image = Rect()

    private val layoutListener = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        updateScreenSize(view.width, view.height)
    }

    /** The whole canvas view. */
    val screenRect: Rect
        get() = synchronized(screen) { Rect(screen) }

    /** The area the image stage is shown in. */
    val stageRect: Rect
        get() = screenRect

    /** The image on the stage, in screen coordinates. */
    val imageRect: Rect
        get() = synchronized(image) { Rect(image) }

    /** True while no canvas view shows the editor (e.g. during a background export). */
    val isHeadless: Boolean
        get() = canvasViewRef.get() == null

    fun isEditorShown() = editorShown

    /** Called when the editor starts: the editor counts as shown from now on. */
    fun initialize() {
        editorShown = true
        dispatchEvent("EditorShowState.IS_READY")
    }

    /** Called when the result of the editor has been handed on: the editor shuts down. */
    fun onResultHandled() {
        editorShown = false
        dispatchEvent("EditorShowState.SHUTDOWN")
    }

    fun setShowState(state: Int) {
        if (showState != state) {
            showState = state
            dispatchEvent("EditorShowState.PREVIEW_DIRTY")
            dispatchEvent("EditorShowState.UI_OVERLAY_INVALID")
        }
    }

    fun hasFlag(flag: Int) = showState and flag == flag

    fun isGestureEnabled(gesture: Int) = gestureFlags and gesture == gesture

    fun setCanvasView(view: View?) {
        canvasViewRef.get()?.removeOnLayoutChangeListener(layoutListener)
        canvasViewRef = WeakReference(view)
        if (view != null) {
            view.addOnLayoutChangeListener(layoutListener)
            updateScreenSize(view.width, view.height)
        }
    }

    private fun updateScreenSize(width: Int, height: Int) {
        val changed = synchronized(screen) {
            (screen.width() != width || screen.height() != height).also { if (it) screen.set(0, 0, width, height) }
        }
        if (changed) dispatchEvent("EditorShowState.CHANGE_SIZE")
    }

    /** Sets the image rectangle (in screen coordinates) and tells the layers. */
    private fun setImageRect(rect: Rect) {
        val changed = synchronized(image) { (image != rect).also { if (it) image.set(rect) } }
        if (changed) dispatchEvent("EditorShowState.IMAGE_RECT")
    }

    /**
     * Fits the source image into the stage, centred (on a change of the view size or of the source).
     */
    fun onSourceSizeChanged(loadState: LoadState) {
        val size = loadState.imageSize
        val stage = stageRect
        if (size.width <= 0 || size.height <= 0 || stage.isEmpty) return
        val scale = min(stage.width().toFloat() / size.width, stage.height().toFloat() / size.height)
        val width = (size.width * scale).roundToInt()
        val height = (size.height * scale).roundToInt()
        val left = stage.centerX() - width / 2
        val top = stage.centerY() - height / 2
        setImageRect(Rect(left, top, left + width, top + height))
    }

    fun setStageOverlapping(overlapping: Boolean) {
        if (stageOverlapping != overlapping) {
            stageOverlapping = overlapping
            dispatchEvent("EditorShowState.STAGE_OVERLAP")
        }
    }

    /** The preview must be rendered again. */
    fun requestRender() = dispatchEvent("EditorShowState.PREVIEW_DIRTY")

    /** The UI drawn over the preview must be drawn again. */
    fun invalidateUi() = dispatchEvent("EditorShowState.UI_OVERLAY_INVALID")

    fun notifyFrameRendered() = dispatchEvent("EditorShowState.PREVIEW_IS_READY")

    fun notifyLayerTouchEnd() = dispatchEvent("EditorShowState.LAYER_TOUCH_END")

    fun notifyDoubleTap() = dispatchEvent("EditorShowState.LAYER_DOUBLE_TAPPED")

    companion object {
        const val DEFAULT_SHOW_STATE = 0

        /** Enabled gestures: 1 one-finger move, 2 two-finger transform, 4 tap, 8 double tap. */
        @JvmStatic
        var gestureFlags = 1 or 2 or 4 or 8
    }
}

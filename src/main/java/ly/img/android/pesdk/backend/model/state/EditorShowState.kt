package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * What the editor shows: the show state flags of the active tool (e.g. 16 crop mode, 32 crop
 * exclusion), the enabled gestures, the canvas view and its screen, stage and image rectangles, and
 * the events of the editor's life and of its touch handling.
 */
open class EditorShowState : ImglyState() {

    private var showState = DEFAULT_SHOW_STATE
    private var editorShown = false
    private var stageOverlapping = -1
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

    /** The source image, in image coordinates. */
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

    /** A one-finger move (1) pans the canvas only while no layer is selected; else it goes to that layer. */
    fun isGestureEnabled(gesture: Int) = gestureFlags and gesture == gesture &&
        (gesture != 1 || getStateModel(LayerListSettings::class.java).getCurrentLayer() == null)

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
        if (changed) {
            dispatchEvent("EditorShowState.CHANGE_SIZE")
            // The image → screen transformation fits the crop into the new stage.
            dispatchEvent("EditorShowState.TRANSFORMATION")
        }
    }

    /** Sets the image rectangle and tells the layers. */
    private fun setImageRect(rect: Rect) {
        val changed = synchronized(image) { (image != rect).also { if (it) image.set(rect) } }
        if (changed) {
            dispatchEvent("EditorShowState.IMAGE_RECT")
            // The image → screen transformation fits the new image's crop.
            dispatchEvent("EditorShowState.TRANSFORMATION")
        }
    }

    /**
     * The source image in image coordinates, which the layers and operations place themselves in; set once the
     * stage has a size (on a change of the view size or of the source).
     */
    fun onSourceSizeChanged(loadState: LoadState) {
        val size = loadState.imageSize
        if (size.width > 0 && size.height > 0 && !stageRect.isEmpty) setImageRect(Rect(0, 0, size.width, size.height))
    }

    /** The y position from which a tool's control lies over the stage, or -1 if none does. */
    fun setStageOverlapping(overlapping: Int) {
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

    // ---- Geometry: the crop of the image (turned as TransformSettings says) fitted into the stage,
    // then zoomed and moved by the user. All matrices map image coordinates to screen coordinates.

    /** Zoom: the scale image → screen, the image point that is kept under [zoomOffset]; 0 = fitted. */
    private var zoomScale = 0f
    private val zoomFocus = FloatArray(2)
    private val zoomOffset = FloatArray(2)

    private fun obtainCropRect(): MultiRect =
        getStateModel(TransformSettings::class.java).obtainCropRect(MultiRect.obtain())

    /** The scale that fits the crop into the stage. */
    private fun fitScale(crop: RectF, stage: Rect): Float =
        if (crop.isEmpty || stage.isEmpty) 1f else min(stage.width() / crop.width(), stage.height() / crop.height())

    /** The crop rect (image coordinates), pooled. */
    fun cropRect(): MultiRect = obtainCropRect()

    /** The image → screen transformation without the user's zoom. */
    fun obtainImageTransformation(): TransformMatrix {
        val stage = stageRect
        val crop = obtainCropRect()
        val matrix = getStateModel(TransformSettings::class.java).transformation
        if (!crop.isEmpty && !stage.isEmpty) {
            matrix.postTranslate(stage.exactCenterX() - crop.centerX(), stage.exactCenterY() - crop.centerY())
            val scale = fitScale(crop, stage)
            matrix.postScale(scale, scale, stage.exactCenterX(), stage.exactCenterY())
        }
        crop.recycle()
        return matrix
    }

    /** The image → screen transformation as shown, with the user's zoom. */
    fun obtainTransformation(): TransformMatrix {
        if (zoomScale <= 0f) return obtainImageTransformation()
        val matrix = getStateModel(TransformSettings::class.java).transformation
        matrix.postTranslate(zoomOffset[0] - zoomFocus[0], zoomOffset[1] - zoomFocus[1])
        matrix.postScale(zoomScale, zoomScale, zoomOffset[0], zoomOffset[1])
        return matrix
    }

    fun obtainWorldTransformation(): TransformMatrix = obtainTransformation()

    fun obtainImageToScreenUiTransformation(): TransformMatrix = obtainTransformation()

    /** Zooms so that the image point [focusPoint] shows at the screen point [focusOffset] at [scale] (image → screen). */
    fun zoomTo(scale: Float, focusPoint: FloatArray, focusOffset: FloatArray) {
        zoomScale = scale
        zoomFocus[0] = focusPoint[0]
        zoomFocus[1] = focusPoint[1]
        zoomOffset[0] = focusOffset[0]
        zoomOffset[1] = focusOffset[1]
        dispatchEvent("EditorShowState.TRANSFORMATION")
    }

    @JvmOverloads
    fun resetZoom(animated: Boolean = false) {
        zoomScale = 0f
        dispatchEvent("EditorShowState.TRANSFORMATION")
    }

    /** Rotation or flip changed: the turned crop is fitted into the stage again. */
    fun onTransformChanged(transformSettings: TransformSettings) = resetZoom()

    /** The transform was reverted: the crop is fitted into the stage again. */
    fun onTransformReverted() = resetZoom()

    /** The zoom relative to the fitted crop (1 = fitted). */
    fun getZoomLevel(): Float {
        if (zoomScale <= 0f) return 1f
        val crop = obtainCropRect()
        val level = zoomScale / fitScale(crop, stageRect)
        crop.recycle()
        return level
    }

    /** The whole image in image coordinates. */
    fun imageBounds(): Rect = getStateModel(LoadState::class.java).imageSize.let { Rect(0, 0, it.width, it.height) }

    /** Writes the image bounds, mapped by [transformation], into [out]. */
    fun mapRect(transformation: TransformMatrix, out: MultiRect): MultiRect {
        val size = getStateModel(LoadState::class.java).imageSize
        out.set(0f, 0f, size.width.toFloat(), size.height.toFloat())
        transformation.mapRect(out)
        return out
    }

    /** Writes the crop rect, mapped by [transformation], into [out]. */
    fun transformRect(transformation: TransformMatrix, out: MultiRect): MultiRect =
        getStateModel(TransformSettings::class.java).transformCropRect(out, transformation)

    @JvmOverloads
    fun obtainStageRect(out: MultiRect = MultiRect.obtain()): MultiRect = out.also { it.set(stageRect) }

    /** The part of the crop (image coordinates) that the stage shows: the whole crop when not zoomed. */
    fun visibleRect(): MultiRect {
        val crop = obtainCropRect()
        if (zoomScale > 0f) {
            // The stage mapped back from the screen: screen = (point - zoomFocus) * zoomScale + zoomOffset.
            val stage = stageRect
            val x = { screen: Int -> zoomFocus[0] + (screen - zoomOffset[0]) / zoomScale }
            val y = { screen: Int -> zoomFocus[1] + (screen - zoomOffset[1]) / zoomScale }
            crop.intersect(x(stage.left), y(stage.top), x(stage.right), y(stage.bottom))
        }
        return crop
    }

    val visibleRect: MultiRect
        get() = visibleRect()

    /** The image rect, as floats. */
    val imageRectF: RectF
        get() = RectF(imageRect)

    /** The view the editor renders into, or null in a headless session. */
    fun renderTargetOrNull(): View? = canvasViewRef.get()

    /** The scale image → screen as shown. */
    fun getScale(): Float {
        val transformation = obtainTransformation()
        return transformation.scale.also { transformation.recycle() }
    }

    fun getVisibleStage(): MultiRect = obtainStageRect()

    /** The stage area (screen coordinates) above a tool's control that overlaps it, written into [out]. */
    fun getVisibleArea(out: MultiRect): MultiRect = obtainStageRect(out).also {
        if (stageOverlapping >= 0 && stageOverlapping < it.bottom) it.bottom = maxOf(it.top, stageOverlapping.toFloat())
    }

    /** The shown image (its crop) on the screen under [transformation], written into [out]. */
    fun getImageArea(transformation: TransformMatrix, out: MultiRect): MultiRect = transformRect(transformation, out)

    /** The preview's image rect; empty until the source's size is known. */
    fun getPreviewRect(): Rect = imageRect

    /** The editor always paints the background colour of [LayerListSettings] behind the image. */
    fun hasTransparentBackground() = false

    /** The operations of the preview, in render order (the export order is app.license.ClassSource.operationStack). */
    fun getRenderOperations(): Array<Class<out RoxOperation>> = arrayOf(
        RoxVideoCompositionOperation::class.java,
        RoxLoadOperation::class.java,
        RoxFilterOperation::class.java,
        RoxAdjustOperation::class.java,
        RoxClarityOperation::class.java,
        RoxFocusOperation::class.java,
        RoxLayerCombineOperation::class.java,
        RoxWatermarkOperation::class.java,
        RoxCropMaskOperation::class.java,
        RoxScreenOperation::class.java
    )

    /** In crop mode (show state flag 16) the border of the whole image is drawn. */
    fun isImageBorderVisible(): Boolean = hasFlag(CROP_MODE)

    /** The crop layer commits the crop that TransformSettings holds ([rect], image coordinates): it is fitted into the stage again. */
    fun commitCropRect(rect: MultiRect, stage: MultiRect, now: Boolean) = resetZoom(!now)

    /** A crop handle was dragged: the overlay is drawn again. */
    fun onCropHandleMoved(startScale: Float, handlePosition: FloatArray, touchPosition: FloatArray) = invalidateUi()

    fun notifyTouchStart() = dispatchEvent("EditorShowState.LAYER_TOUCH_START")

    fun notifyTouchEnd() = dispatchEvent("EditorShowState.LAYER_TOUCH_END")

    companion object {
        const val DEFAULT_SHOW_STATE = 0
        const val CROP_MODE = 16

        /** Enabled gestures: 1 one-finger move, 2 two-finger transform, 4 tap, 8 double tap. */
        @JvmStatic
        var gestureFlags = 1 or 2 or 4 or 8
    }
}

/*
 * Shows and edits the focus area described by FocusSettings on the preview, for linear, mirrored
 * and radial modes. Two FocusGeometry objects split the work. initialFocus is loaded from the
 * settings at each isEnded event and serves hit testing. currentFocus is rebuilt from initialFocus
 * on each move, has the gesture delta applied, and is written back through
 * focusSettings.updateFocus. Guide lines and handle bitmaps fade through fadeAnimator, which
 * drives animationProgress and therefore the stroke alpha: ACTION_DOWN shows them fully and
 * ACTION_UP starts the delayed fade. Drawing and touch handling both need the layer enabled and
 * the mode in DRAWABLE_MODES.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import app.license.AppContextHolder
import res.FocusDrawables
import java.util.ArrayList
import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.FloatMath
import ly.img.android.pesdk.utils.FocusGeometry
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.TouchGesture
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A specific Layer implementation that responds to [FocusSettings].
 */
open class FocusLayer(stateHandler: StateHandler) : TransformAwareLayer(stateHandler) {
    /**
     * Animates from 1 to 0 over ANIMATION_DURATION_MS after waiting ANIMATION_DELAY_MS. Both
     * values are read when the layer is constructed, so changing them later affects only layers
     * created afterwards.
     */
    private val fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = ANIMATION_DURATION_MS
        startDelay = ANIMATION_DELAY_MS
        addUpdateListener { animation: ValueAnimator -> updateAnimationProgress(animation) }
    }
    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60_FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }
    private val ovalRect = RectF()
    /**
     * Chosen by hitTestArea on an isEnded event with a single pointer, and kept for the moves that
     * follow.
     */
    private var touchArea = FocusTouchArea.NONE

    private var animationProgress = 0f
    private val focusSettings: FocusSettings = stateHandler.getOrCreate(FocusSettings::class.java)

    private val centerHandleBitmap: Bitmap = BitmapUtils.decodeResource(AppContextHolder.resources, FocusDrawables.CENTER)
    private val edgeHandleBitmap: Bitmap = BitmapUtils.decodeResource(AppContextHolder.resources, FocusDrawables.EDGE)
    /**
     * Shared by transformPoints and both handle-drawing methods; each use resets it before setting
     * a rotation.
     */
    private val transformMatrix: TransformMatrix = TransformMatrix.permanent()
    private val handleRect = RectF()

    private val initialFocus: FocusGeometry = FocusGeometry.create()
    private val currentFocus: FocusGeometry = FocusGeometry.create()

    /**
     * Any two instances of the same class are equal and hash alike, so a hash set of layers keeps
     * at most one of each FocusLayer class.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    /**
     * The outer handles are tested first, so a touch within reach of both counts as OUTER_RADIUS.
     */
    protected fun hitTestArea(screenTouchPos: FloatArray): FocusTouchArea {
        return when {
            isOuterRadiusHit(screenTouchPos) -> FocusTouchArea.OUTER_RADIUS
            isInnerRadiusHit(screenTouchPos) -> FocusTouchArea.INNER_RADIUS
            else -> FocusTouchArea.NONE
        }
    }

    private fun updateAnimationProgress(animator: ValueAnimator) {
        // A value that is not a Float falls back to 0, which hides the guides in onDrawUI.
        animationProgress = animator.animatedValue as? Float ?: 0f
        postInvalidateUi()
    }

    override fun onActivated() {
        super.onActivated()
        postInvalidateUi()
    }

    override fun updateWorldTransformation(wTransform: EditorShowState?) {
        super.updateWorldTransformation(wTransform)
    }

    /**
     * In radial mode the distance is measured from the touch to the rim of the inner circle. In
     * mirrored mode the touch is rotated back by -rotation so the lines are horizontal, and the
     * nearer of centerY ± innerRadius is used. Example: centre y 500, inner radius 100, touch y
     * 590 gives min(190, 10) = 10, which is a hit. Other modes never hit.
     */
    protected fun isInnerRadiusHit(screenTouchPos: FloatArray): Boolean {
        val distance = when (focusSettings.focusMode) {
            FocusSettings.MODE.RADIAL -> {
                abs(initialFocus.innerRadius() - MathUtils2.distance(screenTouchPos[0], screenTouchPos[1], initialFocus.centerX(), initialFocus.centerY()))
            }
            FocusSettings.MODE.MIRRORED -> {
                val mirrorFs = floatArrayOf(screenTouchPos[0], screenTouchPos[1])
                transformPoints(initialFocus.centerX(), initialFocus.centerY(), -initialFocus.rotation(), mirrorFs)
                minOf(
                    abs(mirrorFs[1] - initialFocus.centerY() + initialFocus.innerRadius()),
                    abs(mirrorFs[1] - initialFocus.centerY() - initialFocus.innerRadius())
                )
            }
            FocusSettings.MODE.NO_FOCUS,
            FocusSettings.MODE.LINEAR,
            FocusSettings.MODE.GAUSSIAN -> {
                return false
            }
        }
        return distance <= TOUCH_THRESHOLD_DP * uiDensity
    }

    override fun onDeactivated() {
        super.onDeactivated()
        postInvalidateUi()
    }

    /**
     * Every draw refreshes the geometry sizes and reloads currentFocus from the settings. Guides
     * appear only while animationProgress > 0, with alpha 128 * progress; a progress of 0.5 gives
     * 64.
     */
    override fun onDrawUI(canvas: Canvas) {
        if (!isEnabled) return

        if (!DRAWABLE_MODES.contains(focusSettings.focusMode)) {
            return
        }

        // Done before setFocusValues so currentFocus works with the current world transformation
        // and image size.
        updateFocusBounds()

        currentFocus.setFocusValues(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.clampedInnerRadius,
            focusSettings.clampedOuterRadius,
            focusSettings.focusAngle
        )

        val centerX = currentFocus.centerX()
        val centerY = currentFocus.centerY()
        val rotation = currentFocus.rotation()
        val innerRadius = currentFocus.innerRadius()
        val outerRadius = currentFocus.outerRadius()

        if (animationProgress > 0f) {
            strokePaint.strokeWidth = 2 * uiDensity
            strokePaint.alpha = (128 * animationProgress).roundToInt()

            when (focusSettings.focusMode) {
                FocusSettings.MODE.RADIAL -> {
                    ovalRect.set(
                        centerX - innerRadius,
                        centerY - innerRadius,
                        centerX + innerRadius,
                        centerY + innerRadius,
                    )
                    canvas.drawOval(ovalRect, strokePaint)
                    drawCenterHandle(canvas, centerX, centerY, rotation, innerRadius)

                    drawEdgeHandle(canvas, centerX, centerY, rotation, outerRadius, HandlePosition.BOTTOM)
                    // Rotating by a further 180 degrees puts the second handle on the opposite
                    // side of the centre.
                    drawEdgeHandle(canvas, centerX, centerY, rotation + 180, outerRadius, HandlePosition.BOTTOM)
                }
                FocusSettings.MODE.MIRRORED -> {
                    // Before rotation, the endpoints sit manhattanSize to each side of the centre;
                    // a 1000×800 sizeRect gives 5000 px each way.
                    val manhattanSize = maxOf(sizeRect.width(), sizeRect.height()) * 5f
                    val points = floatArrayOf(
                        centerX - manhattanSize, centerY - innerRadius,
                        centerX + manhattanSize, centerY - innerRadius,
                        centerX - manhattanSize, centerY + innerRadius,
                        centerX + manhattanSize, centerY + innerRadius
                    )
                    val mappedPoints = transformPoints(centerX, centerY, rotation, points)
                    canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3], strokePaint)
                    canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[6], mappedPoints[7], strokePaint)

                    drawCenterHandle(canvas, centerX, centerY, rotation, innerRadius)
                    drawEdgeHandle(canvas, centerX, centerY, rotation, outerRadius, HandlePosition.BOTTOM)
                    drawEdgeHandle(canvas, centerX, centerY, rotation + 180, outerRadius, HandlePosition.BOTTOM)
                }
                FocusSettings.MODE.LINEAR -> {
                    val manhattanSize = maxOf(sizeRect.width(), sizeRect.height()) * 5f
                    val points = floatArrayOf(
                        centerX - manhattanSize, centerY,
                        centerX + manhattanSize, centerY
                    )
                    val mappedPoints = transformPoints(centerX, centerY, rotation, points)
                    drawCenterHandle(canvas, centerX, centerY, rotation, innerRadius)
                    canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3], strokePaint)
                    // Linear mode draws a single handle, centred on the point outerRadius above
                    // the centre in the rotated frame.
                    drawEdgeHandle(canvas, centerX, centerY, rotation, outerRadius, HandlePosition.CENTER)
                }
                else -> { /* no-op */ }
            }
        }
    }

    /**
     * Each half-side of the handle is capped at innerRadius, so a small inner radius shrinks the
     * bitmap. A 60×40 bitmap with innerRadius 20 is drawn 40×40.
     */
    private fun drawCenterHandle(canvas: Canvas, x: Float, y: Float, rotation: Float, innerRadius: Float) {
        canvas.save()
        transformMatrix.reset()
        transformMatrix.setRotate(rotation, x, y)
        canvas.concat(transformMatrix)
        val hw = (centerHandleBitmap.width / 2f).coerceAtMost(innerRadius)
        val hh = (centerHandleBitmap.height / 2f).coerceAtMost(innerRadius)
        handleRect.set(
            x - hw,
            y - hh,
            x + hw,
            y + hh
        )
        canvas.drawBitmap(centerHandleBitmap, null, handleRect, strokePaint)
        canvas.restore()
    }

    /**
     * After rotating the canvas about (x, y), BOTTOM puts the bitmap's bottom edge outerRadius
     * above the centre, while CENTER centres the bitmap on that point.
     */
    private fun drawEdgeHandle(canvas: Canvas, x: Float, y: Float, rotation: Float, outerRadius: Float, handlePosition: HandlePosition) {
        canvas.save()
        transformMatrix.reset()
        transformMatrix.setRotate(rotation, x, y)
        canvas.concat(transformMatrix)

        when (handlePosition) {
            HandlePosition.BOTTOM -> {
                handleRect.set(
                    x - edgeHandleBitmap.width / 2f,
                    y - edgeHandleBitmap.height - outerRadius,
                    x + edgeHandleBitmap.width / 2f,
                    y - outerRadius
                )
            }
            HandlePosition.CENTER -> {
                handleRect.set(
                    x - edgeHandleBitmap.width / 2f,
                    y - edgeHandleBitmap.height / 2f - outerRadius,
                    x + edgeHandleBitmap.width / 2f,
                    y + edgeHandleBitmap.height / 2f - outerRadius
                )
            }
        }

        canvas.drawBitmap(edgeHandleBitmap, null, handleRect, strokePaint)
        canvas.restore()
    }

    /**
     * Both geometries get the same transformation and image size, so values copied between them in
     * onMotionEvent stay in the same units.
     */
    private fun updateFocusBounds() {
        val imageBounds = showState.imageBounds()
        initialFocus.updateSize(worldTransformation, imageBounds.width(), imageBounds.height())
        currentFocus.updateSize(worldTransformation, imageBounds.width(), imageBounds.height())
    }

    /**
     * On an isEnded event, the settings are loaded into initialFocus and a single pointer is
     * hit-tested. On any other event, currentFocus is reset from initialFocus before the history
     * is applied, so historyDiff acts as the change since that load, not since the previous event.
     */
    override fun onMotionEvent(event: TouchGesture) {
        if (isEnabled && DRAWABLE_MODES.contains(focusSettings.focusMode)) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> resetAnimation(true)
                MotionEvent.ACTION_UP -> resetAnimation(false)
            }

            updateFocusBounds()
            val touchEvent = event.parent
            if (event.isEnded) {
                initialFocus.setFocusValues(
                    focusSettings.focusX, focusSettings.focusY,
                    focusSettings.clampedInnerRadius, focusSettings.clampedOuterRadius,
                    focusSettings.focusAngle
                )
                if (event.pointerCount == 1) {
                    val screenTouchPos = touchEvent.getPoint(0)
                    touchArea = hitTestArea(screenTouchPos)
                    if ((touchArea == FocusTouchArea.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL) ||
                        touchArea == FocusTouchArea.OUTER_RADIUS) {
                        // For handle drags, the touch history is anchored at the focus centre.
                        // This is repeated before the history is read on each move.
                        touchEvent.setLastPoint(initialFocus.centerX(), initialFocus.centerY())
                    }
                }
            } else {
                currentFocus.setScreenValues(
                    initialFocus.screenX(), initialFocus.screenY(),
                    initialFocus.screenInnerRadius(), initialFocus.screenOuterRadius(),
                    initialFocus.angle()
                )
                if ((touchArea == FocusTouchArea.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL) ||
                    touchArea == FocusTouchArea.OUTER_RADIUS) {
                    touchEvent.setLastPoint(initialFocus.centerX(), initialFocus.centerY())
                }
                val historyDiff = touchEvent.history

                when (touchArea) {
                    FocusTouchArea.OUTER_RADIUS -> {
                        // Outer-handle drags rotate and resize around the centre. In linear mode
                        // the inner radius follows at half the outer: an outer of 200 gives an
                        // inner of 100.
                        currentFocus.setRotation(currentFocus.rotation() + historyDiff.angleDiff)
                        currentFocus.setOuterRadius(currentFocus.outerRadius() + historyDiff.distanceDiff)
                        if (focusSettings.focusMode == FocusSettings.MODE.LINEAR) {
                            currentFocus.setInnerRadius(currentFocus.outerRadius() / 2)
                        }
                    }
                    FocusTouchArea.INNER_RADIUS -> {
                        if (focusSettings.focusMode == FocusSettings.MODE.RADIAL) {
                            currentFocus.setInnerRadius(currentFocus.innerRadius() + historyDiff.distanceDiff)
                        } else if (focusSettings.focusMode == FocusSettings.MODE.MIRRORED) {
                            // Current and start points are rotated into the unrotated frame, and
                            // their vertical travel becomes the change in radius. The sign depends
                            // on which side of the centre the drag began and is inverted when the
                            // transformation is flipped. Example: unflipped, start y 420 with
                            // centre 500 and current y 400 gives +20.
                            val mirroredScreenPoints = transformPoints(
                                initialFocus.centerX(), initialFocus.centerY(),
                                worldTransformation.mapAngle(-initialFocus.rotation()),
                                floatArrayOf(
                                    historyDiff.currentX, historyDiff.currentY,
                                    historyDiff.startX, historyDiff.startY
                                )
                            )
                            val sign = if ((mirroredScreenPoints[3] < initialFocus.centerY()) != worldTransformation.isFlipped) {
                                mirroredScreenPoints[3] - mirroredScreenPoints[1]
                            } else {
                                mirroredScreenPoints[1] - mirroredScreenPoints[3]
                            }
                            currentFocus.setInnerRadius(currentFocus.innerRadius() + sign)
                        }
                    }
                    else -> {
                        // A free drag translates, rotates and scales both radii by the pinch
                        // scale. The centre is then clamped into the mapped image rect, and
                        // initialFocus is shifted by the same amount so the next rebuild starts
                        // from the clamped spot. Example: right bound 1000 and centre 1030 give
                        // xdiff -30.
                        currentFocus.translate(historyDiff.xDiff, historyDiff.yDiff)
                        currentFocus.setRotation(currentFocus.rotation() + historyDiff.angleDiff)
                        currentFocus.setInnerRadius(currentFocus.innerRadius() * historyDiff.scale)
                        currentFocus.setOuterRadius(currentFocus.outerRadius() * historyDiff.scale)

                        val maxClamp = showState.mapRect(worldTransformation, MultiRect.obtain())
                        val clampX = FloatMath.clamp(currentFocus.centerX(), maxClamp.left, maxClamp.right)
                        val clampY = FloatMath.clamp(currentFocus.centerY(), maxClamp.top, maxClamp.bottom)

                        val xdiff = clampX - currentFocus.centerX()
                        val ydiff = clampY - currentFocus.centerY()
                        if (xdiff != 0f || ydiff != 0f) {
                            initialFocus.moveCenter(initialFocus.centerX() + xdiff, initialFocus.centerY() + ydiff)
                        }
                        currentFocus.setCenter(clampX, clampY)
                        maxClamp.recycle()
                    }
                }
                // The focusX, focusY, angle and radius getters supply the values written back to
                // the settings.
                focusSettings.updateFocus(
                    currentFocus.focusX(), currentFocus.focusY(), currentFocus.angle(),
                    currentFocus.focusInnerRadius(), currentFocus.focusOuterRadius()
                )
                historyDiff.recycle()
            }
            // touchEvent is recycled in both branches; historyDiff is recycled only in the move
            // branch, where it was obtained.
            touchEvent.recycle()
            invalidateLayer()
        }
    }

    /**
     * Rotates the points outerRadius above and below the centre by the focus rotation and measures
     * the touch against the nearer one. Linear mode checks only the upper point, where its single
     * edge handle is drawn. The threshold is 24 dp, which is 72 px at density 3.
     */
    protected fun isOuterRadiusHit(touchPos: FloatArray): Boolean {
        val transform = transformPoints(
            initialFocus.centerX(), initialFocus.centerY(), initialFocus.rotation(),
            floatArrayOf(
                initialFocus.centerX(), initialFocus.centerY() - initialFocus.outerRadius(),
                initialFocus.centerX(), initialFocus.centerY() + initialFocus.outerRadius()
            )
        )
        var distance = MathUtils2.distance(touchPos[0], touchPos[1], transform[0], transform[1])

        if (focusSettings.focusMode != FocusSettings.MODE.LINEAR) {
            distance = MathUtils2.distance(touchPos[0], touchPos[1], transform[2], transform[3]).coerceAtMost(distance)
        }
        return distance <= TOUCH_THRESHOLD_DP * uiDensity
    }

    /**
     * Shows the guides fully with no fade scheduled.
     */
    fun showFocus() {
        resetAnimation(true)
    }

    fun invalidateFocus() {
        invalidateLayer()
    }

    /**
     * Shows the guides and schedules the fade, except in NO_FOCUS mode; the layer is invalidated
     * either way.
     */
    fun restartFocusAnimation() {
        if (focusSettings.focusMode != FocusSettings.MODE.NO_FOCUS) {
            resetAnimation(false)
        }
        invalidateLayer()
    }

    override fun setImageRect(rect: Rect) {
        invalidateFocus()
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Rotates the points in place by rotation degrees about (x, y) and returns the same array, so
     * the caller's input is overwritten.
     */
    @Synchronized
    protected fun transformPoints(x: Float, y: Float, rotation: Float, points: FloatArray): FloatArray {
        transformMatrix.reset()
        transformMatrix.setRotate(rotation, x, y)
        transformMatrix.mapPoints(points)
        return points
    }

    /**
     * Both branches set progress to 1 and cancel any running fade. Only the non-immediate branch
     * starts the fade again, which waits ANIMATION_DELAY_MS before dropping progress to 0.
     */
    protected fun resetAnimation(immediate: Boolean) {
        if (immediate) {
            animationProgress = 1f
            fadeAnimator.cancel()
        } else {
            animationProgress = 1f
            fadeAnimator.cancel()
            fadeAnimator.start()
        }
        postInvalidateUi()
    }

    override fun doRespondOnClick(event: TouchGesture): Boolean {
        return false
    }

    companion object {
        @JvmField
        var ANIMATION_DELAY_MS: Long = 2000
        @JvmField
        var ANIMATION_DURATION_MS: Long = 500
        /**
         * Lists the modes that draw guides and accept touch; NO_FOCUS and GAUSSIAN are left out,
         * so in those modes the layer neither draws nor reacts.
         */
        private val DRAWABLE_MODES: MutableList<FocusSettings.MODE> = ArrayList<FocusSettings.MODE>()
        /**
         * Read on every hit test, so a change takes effect on the next touch.
         */
        @JvmField
        var TOUCH_THRESHOLD_DP: Float = 24F

        init {
            DRAWABLE_MODES.add(FocusSettings.MODE.LINEAR)
            DRAWABLE_MODES.add(FocusSettings.MODE.MIRRORED)
            DRAWABLE_MODES.add(FocusSettings.MODE.RADIAL)
        }
    }

    protected enum class HandlePosition {
        CENTER,
        BOTTOM,
    }

    protected enum class FocusTouchArea {
        NONE, INNER_RADIUS, OUTER_RADIUS
    }
}

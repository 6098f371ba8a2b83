/*
 * Draws a magnifier-style colour pipette over the editor preview and moves its pointer in response
 * to touch. The pointer position and the sampled colour live in ColorPipetteState. onMotionEvent
 * writes positions into that state, clamped to the inset bounds of the transformed image, then
 * asks for a new sample and a render. onDrawUI reads back the pointer, the smoothed colour and the
 * locked sample bitmap to paint the loupe. Crosshair and ring paints switch between a dark and a
 * light tint through a luminance hysteresis kept in brightBackground.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.FloatMath
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.TouchGesture
import kotlin.math.round

/**
 * A specific Layer implementation that represents the color-pipette view.
 */
class ColorPipetteLayer(stateHandler: StateHandler) : TransformAwareLayer(stateHandler) {

    /**
     * Drag origin: the pointer position captured on an isEnded event. When a move is clamped, the
     * overshoot is added here, so reversing direction moves the pointer off the edge at once.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Time in milliseconds of the last isEnded event; a tap repositions the pointer only if it
     * comes within 150 ms of it.
     */
    private var touchDownTime: Long = 0

    private val pipetteState: ColorPipetteState = stateHandler.getOrCreate<ColorPipetteState>(ColorPipetteState::class.java)

    /**
     * Reused by computeInsetBounds on each call, so the bounds it returns are overwritten by the
     * next call.
     */
    private val touchBounds: MultiRect = MultiRect.obtainPermanent()
    private val bitmapPaint: Paint
    /**
     * With SRC_IN inside the saved layer, the square sample bitmap keeps only the pixels covered
     * by the white inner disc, which crops it to a circle.
     */
    private val srcInPaint: Paint
    private val whitePaint: Paint
    private val backgroundPaint: Paint
    private val crosshairPaint: Paint
    private val ringPaint: Paint

    /**
     * Last result of isBrightBackground, kept between calls so the hysteresis has a previous state
     * to compare against.
     */
    private var brightBackground = false

    init {
        bitmapPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }

        srcInPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            isAntiAlias = true
            isFilterBitmap = false
        }

        whitePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }

        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = 0x66_FFFFFF
            isAntiAlias = true
            isFilterBitmap = true
        }

        crosshairPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 2 * uiDensity
            isAntiAlias = true
            isFilterBitmap = true
        }

        ringPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 1 * uiDensity
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    /**
     * Sets the colour on the shared paint each call, so the crosshair always follows the current
     * brightness state.
     */
    private fun obtainCrosshairPaint(): Paint {
        return crosshairPaint.apply {
            color = if (isBrightBackground) 0x66_000000 else 0x66_FFFFFF
        }
    }

    /**
     * A pointer stored earlier is pulled back inside the image as it is currently mapped to the
     * screen.
     */
    override fun onActivated() {
        super.onActivated()
        val inset = computeInsetBounds()
        if (pipetteState.hasPointer()) {
            pipetteState.setPipettePosition(
                FloatMath.clamp(pipetteState.pointerX, inset.left, inset.right),
                FloatMath.clamp(pipetteState.pointerY, inset.top, inset.bottom),
            )
        }
    }

    /**
     * Fills touchBounds with showState's rect mapped through worldTransformation, trims one pixel
     * off the right and bottom, then rounds. For example, a mapped span of 0..1080 becomes
     * 0..1079, so a clamped pointer never lands on the exclusive edge.
     */
    private fun computeInsetBounds(): MultiRect {
        val screenBound = touchBounds
        showState.mapRect(worldTransformation, screenBound)
        screenBound.bottom -= 1f
        screenBound.right -= 1f
        screenBound.roundInPlace()
        return screenBound
    }

    /**
     * Returns a square of side 2 * INNER_RADIUS_DP * uiDensity centred on the pointer (180 px at
     * density 2). The rect comes from MultiRect.obtain, and onDrawUI recycles it when it finishes.
     */
    private fun computeCircleRect(): MultiRect {
        return MultiRect.obtain(
            -INNER_RADIUS_DP * uiDensity,
            -INNER_RADIUS_DP * uiDensity,
            +INNER_RADIUS_DP * uiDensity,
            +INNER_RADIUS_DP * uiDensity,
        ).also {
            it.centerAt(pipetteState.pointerX, pipetteState.pointerY)
        }
    }

    /**
     * Sets a position only when no pointer exists yet; an existing pointer is left where it is.
     */
    fun centerPipetteOn(editorShowState: EditorShowState) {
        if (!pipetteState.hasPointer()) {
            // The pointer is in view coordinates: the crop is centred as the preview shows it.
            val transformation = editorShowState.obtainTransformation()
            val cropRect = editorShowState.transformRect(transformation, MultiRect.obtain())
            transformation.recycle()
            pipetteState.setPipettePosition(
                cropRect.centerX(),
                cropRect.centerY(),
            )
            cropRect.recycle()
        }
    }

    /**
     * Ignored; the layer takes its bounds from showState and worldTransformation instead.
     */
    override fun setImageRect(rect: Rect) {
    }

    override fun isRelativeToCrop() = false

    override fun doRespondOnClick(event: TouchGesture): Boolean {
        return false
    }

    /**
     * Paints in order: a filled outer disc in the smoothed colour, the sample bitmap masked to the
     * inner disc, two rings, then a four-arm crosshair that leaves a gap at the centre.
     */
    override fun onDrawUI(canvas: Canvas) {
        if (!pipetteState.isSelected()) {
            return
        }

        val screenBound = computeCircleRect()

        canvas.drawCircle(
            screenBound.centerX(),
            screenBound.centerY(),
            OUTER_RADIUS_DP * uiDensity,
            backgroundPaint.also {
                // Replaces the whole colour, alpha included, with the smoothed sample, so the
                // colour set in init is overwritten on every draw.
                it.color = pipetteState.smoothColor
            }
        )

        // The offscreen layer bounded by screenBound confines the SRC_IN masking to the white
        // disc, leaving the outer disc drawn before it untouched.
        canvas.saveLayer(screenBound, bitmapPaint, Canvas.ALL_SAVE_FLAG)
        canvas.drawCircle(
            screenBound.centerX(),
            screenBound.centerY(),
            INNER_RADIUS_DP * uiDensity,
            whitePaint.also {
                it.color = 0xFF_FFFFFF.toInt()
            }
        )

        // The release runs whether or not a bitmap was returned.
        pipetteState.lockSampleBitmap()?.let { bitmap ->
            canvas.drawBitmap(bitmap, null, screenBound, srcInPaint)
        }
        pipetteState.releaseSampleBitmap()

        // Composites the masked layer back onto the canvas.
        canvas.restore()

        canvas.drawCircle(
            screenBound.centerX(),
            screenBound.centerY(),
            INNER_RADIUS_DP * uiDensity,
            obtainRingPaint(),
        )

        canvas.drawCircle(
            screenBound.centerX(),
            screenBound.centerY(),
            OUTER_RADIUS_DP * uiDensity,
            obtainRingPaint(),
        )

        // Each arm runs from gap to length away from the centre; at density 2 that is from 4 px to
        // 10 px.
        val gap = 2 * uiDensity
        val length = gap + 3 * uiDensity
        canvas.drawLine(
            screenBound.centerX(),
            screenBound.centerY() - gap,
            screenBound.centerX(),
            screenBound.centerY() - length,
            obtainCrosshairPaint(),
        )
        canvas.drawLine(
            screenBound.centerX(),
            screenBound.centerY() + gap,
            screenBound.centerX(),
            screenBound.centerY() + length,
            obtainCrosshairPaint(),
        )
        canvas.drawLine(
            screenBound.centerX() - gap,
            screenBound.centerY(),
            screenBound.centerX() - length,
            screenBound.centerY(),
            obtainCrosshairPaint(),
        )
        canvas.drawLine(
            screenBound.centerX() + gap,
            screenBound.centerY(),
            screenBound.centerX() + length,
            screenBound.centerY(),
            obtainCrosshairPaint(),
        )

        screenBound.recycle()
    }

    private fun obtainRingPaint(): Paint {
        return ringPaint.also {
            it.color = if (isBrightBackground) 0x29_000000 else 0x29_FFFFFF
        }
    }

    private val isBrightBackground: Boolean
        get() {
            // The channel sum is rounded on the 0..255 scale and then scaled to 0..1. White gives
            // 1.0 (bright), black gives 0 (dark), and grey 128 gives about 0.50, which keeps the
            // previous state.
            val luminance: Float = round(0.2126f * Color.red(pipetteState.color)
                    + 0.7152f * Color.green(pipetteState.color)
                    + 0.0722f * Color.blue(pipetteState.color)) / 255.0f

            // The state only flips once the luminance passes a threshold; values in between keep the previous state.
            if (!brightBackground && luminance > 0.7) {
                brightBackground = true
            } else if (brightBackground && luminance < 0.3) {
                brightBackground = false
            }

            return brightBackground
        }

    /**
     * Handles three cases. A quick tap jumps the pointer to the spot where the finger first
     * touched. An isEnded event records the time and the drag origin. Any other event drags the
     * pointer relative to that origin.
     */
    override fun onMotionEvent(event: TouchGesture) {
        super.onMotionEvent(event)
        val touchEvent = event.parent
        val historyDiff = touchEvent.history
        val inset = computeInsetBounds()

        // The tap must also move less than 20 dp in total (under 40 px at density 2). Subtracting
        // the history difference from the current point gives the point where the touch began.
        if (event.isTapped && touchDownTime > System.currentTimeMillis() - 150 && 20 * uiDensity > MathUtils2.distance(0f, 0f, historyDiff.xDiff, historyDiff.yDiff)) {
            val touchPoint = touchEvent.getPoint(0)
            pipetteState.setPipettePosition(
                FloatMath.clamp(touchPoint[0] - historyDiff.xDiff, inset.left, inset.right),
                FloatMath.clamp(touchPoint[1] - historyDiff.yDiff, inset.top, inset.bottom),
            )
        } else if (event.isEnded) {
            touchDownTime = System.currentTimeMillis()
            touchOffsetX = pipetteState.pointerX
            touchOffsetY = pipetteState.pointerY

        } else {
            // Example: with inset.left 0, touchOffsetX 10 and xDiff -30, newTouchX is -20, so the
            // offset becomes 30 and the pointer sits at 0. A later xDiff of -25 then gives 5
            // immediately.
            var newTouchX = touchOffsetX + historyDiff.xDiff
            var newTouchY = touchOffsetY + historyDiff.yDiff

            if (inset.left > newTouchX) {
                touchOffsetX += inset.left - newTouchX
                newTouchX = inset.left
            }
            if (inset.right < newTouchX) {
                touchOffsetX += inset.right - newTouchX
                newTouchX = inset.right
            }

            if (inset.top > newTouchY) {
                touchOffsetY += inset.top - newTouchY
                newTouchY = inset.top
            }
            if (inset.bottom < newTouchY) {
                touchOffsetY += inset.bottom - newTouchY
                newTouchY = inset.bottom
            }
            // Move halfway towards the touch position to smooth the motion.
            pipetteState.setPipettePosition(
                0.5f * newTouchX + 0.5f * pipetteState.pointerX,
                0.5f * newTouchY + 0.5f * pipetteState.pointerY,
            )
        }

        // A new sample is requested after every event, including taps and gesture ends, and the
        // frame rendered next takes it, so the shown colour tracks the final position.
        pipetteState.requestSample()
        showState.requestRender()
        // Both objects are recycled after their last use in this method.
        historyDiff.recycle()
        touchEvent.recycle()
        postInvalidateUi()
    }

    /**
     * Radii are in dp and multiplied by uiDensity when drawn; the outer ring lies 8 dp beyond the
     * inner one.
     */
    companion object {
        const val INNER_RADIUS_DP = 45

        const val OUTER_RADIUS_DP = INNER_RADIUS_DP + 8
    }
}

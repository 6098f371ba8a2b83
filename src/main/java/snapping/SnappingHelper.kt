package snapping

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.SpriteVector
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Snapping of a sprite that is moved and rotated by touch (screen coordinates): its centre snaps
 * to the centre lines of the stage, its edges to lines inset by the paddings (fractions of the
 * stage size), and its rotation to the given angles. A snap holds within [snapRange] dp (for
 * rotation, the angle that this distance spans at the gesture's finger distance). The lines that
 * hold show as guides in [draw].
 */
class SnappingHelper(
    private val snapRange: Float,
    private val paddingLeft: Float,
    private val paddingTop: Float,
    private val paddingRight: Float,
    private val paddingBottom: Float,
    private val snapToHorizontalCenter: Boolean,
    private val snapToVerticalCenter: Boolean,
    private val rotationSnapPoints: FloatArray,
    private val stateHandler: StateHandler
) {
    private val rangePx: Float
        get() = snapRange * AppContextHolder.getAppResource().displayMetrics.density

    /** The x of the vertical guide that holds, or NaN. */
    private var snappedLineX = Float.NaN
    /** The y of the horizontal guide that holds, or NaN. */
    private var snappedLineY = Float.NaN
    private var snappedRotation = false

    /** Whether the last position asked for was moved by a snap. */
    var hasSnapped = false
        private set

    /** How far the last x asked for was moved by a snap. */
    var deltaX = 0f
        private set

    /** How far the last y asked for was moved by a snap. */
    var deltaY = 0f
        private set

    private val guidePaint = Paint().apply {
        color = Color.argb(200, 0, 160, 255)
        strokeWidth = AppContextHolder.getAppResource().displayMetrics.density
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /** The x (from [x]) whose sprite edge or centre meets a guide of [stage], else [x]. */
    fun snapX(x: Float, stage: RectF, sprite: RectF): Float {
        val half = sprite.width() / 2f
        val lines = ArrayList<Pair<Float, Float>>(3)
        if (snapToVerticalCenter) lines.add(stage.centerX() to stage.centerX())
        val left = stage.left + stage.width() * paddingLeft
        val right = stage.right - stage.width() * paddingRight
        lines.add(left + half to left)
        lines.add(right - half to right)
        val hit = lines.minByOrNull { abs(it.first - x) }?.takeIf { abs(it.first - x) < rangePx }
        snappedLineX = hit?.second ?: Float.NaN
        deltaX = (hit?.first ?: x) - x
        hasSnapped = hit != null || !snappedLineY.isNaN()
        return hit?.first ?: x
    }

    /** The y (from [y]) whose sprite edge or centre meets a guide of [stage], else [y]. */
    fun snapY(y: Float, stage: RectF, sprite: RectF): Float {
        val half = sprite.height() / 2f
        val lines = ArrayList<Pair<Float, Float>>(3)
        if (snapToHorizontalCenter) lines.add(stage.centerY() to stage.centerY())
        val top = stage.top + stage.height() * paddingTop
        val bottom = stage.bottom - stage.height() * paddingBottom
        lines.add(top + half to top)
        lines.add(bottom - half to bottom)
        val hit = lines.minByOrNull { abs(it.first - y) }?.takeIf { abs(it.first - y) < rangePx }
        snappedLineY = hit?.second ?: Float.NaN
        deltaY = (hit?.first ?: y) - y
        hasSnapped = hit != null || !snappedLineX.isNaN()
        return hit?.first ?: y
    }

    /** The snapped start x of a gesture. */
    fun snapStartX(x: Float, stage: RectF, sprite: RectF): Float = snapX(x, stage, sprite)

    /** The snapped start y of a gesture. */
    fun snapStartY(y: Float, stage: RectF, sprite: RectF): Float = snapY(y, stage, sprite)

    /** The snap angle near [rotation] (degrees) for fingers [distance] px apart, else [rotation]. */
    fun snapRotation(rotation: Float, distance: Float): Float {
        val tolerance = Math.toDegrees(atan2(rangePx, distance.coerceAtLeast(1f)).toDouble()).toFloat()
        val normalized = ((rotation % 360f) + 360f) % 360f
        val hit = rotationSnapPoints.minByOrNull { abs(angleDiff(it, normalized)) }
            ?.takeIf { abs(angleDiff(it, normalized)) < tolerance }
        snappedRotation = hit != null
        return if (hit != null) rotation + angleDiff(hit, normalized) else rotation
    }

    /** The signed shortest angle (degrees, -180..180) from [angle] to [target]. */
    private fun angleDiff(target: Float, angle: Float): Float =
        ((target - angle) % 360f + 540f) % 360f - 180f

    /** Like [snapRotation], while the gesture rotates ([isRotating]); else [rotation] unchanged. */
    fun snapFormatRotation(rotation: Float, distance: Float, isRotating: Boolean): Float =
        if (isRotating) snapRotation(rotation, distance) else rotation.also { snappedRotation = false }

    fun reset() {
        snappedLineX = Float.NaN
        snappedLineY = Float.NaN
        snappedRotation = false
        hasSnapped = false
        deltaX = 0f
        deltaY = 0f
    }

    /**
     * Draws the guides that hold across [stage]; a rotation that holds shows as a line through the
     * sprite centre ([sprite]) across its rotated bounds.
     */
    fun draw(canvas: Canvas, sprite: SpriteVector, bounds: RectF, rotatedBounds: RectF, stage: RectF) {
        if (!snappedLineX.isNaN()) canvas.drawLine(snappedLineX, stage.top, snappedLineX, stage.bottom, guidePaint)
        if (!snappedLineY.isNaN()) canvas.drawLine(stage.left, snappedLineY, stage.right, snappedLineY, guidePaint)
        if (snappedRotation) {
            val half = bounds.width() / 2f
            canvas.save()
            canvas.rotate(sprite.rotation, sprite.x, sprite.y)
            canvas.drawLine(sprite.x - half, sprite.y, sprite.x + half, sprite.y, guidePaint)
            canvas.restore()
        }
    }
}

package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.max

/**
 * Positions and sizes relative to a rect (the image, or a buffer or view that shows it): x and y
 * as fractions of its width and height, sizes as fractions of its longer side. A painting keeps
 * its points this way, so it can be drawn at any size.
 */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toDouble()
    private val top = rect.top.toDouble()
    private val width = max(rect.width(), 1).toDouble()
    private val height = max(rect.height(), 1).toDouble()
    private val base = max(width, height)

    /** Maps a point in pixels (x, y) to relative coordinates, in place. */
    fun mapToRelative(point: FloatArray): FloatArray {
        point[0] = ((point[0] - left) / width).toFloat()
        point[1] = ((point[1] - top) / height).toFloat()
        return point
    }

    /** A relative size in pixels. */
    fun toViewSize(relativeSize: Double): Double = relativeSize * base

    /** A size in pixels as a relative size. */
    fun toRelativeSize(size: Double): Double = size / base

    /** A relative x in pixels. */
    fun toViewX(relativeX: Double): Double = left + relativeX * width

    /** A relative y in pixels. */
    fun toViewY(relativeY: Double): Double = top + relativeY * height
}

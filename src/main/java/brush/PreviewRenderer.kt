package brush

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.utils.RelativeContext
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Draws one [PaintChunk] on a Canvas (the brush tool's preview): a white [BrushStamp] every brush
 * spacing along the stroke. The view that draws it uses [layerPaint], which tints the white stamps
 * in the brush colour.
 */
class PreviewRenderer(private val chunk: PaintChunk, private val relativeContext: RelativeContext) {
    private val stamp = BrushStamp(chunk.brush, relativeContext)

    /** The paint of the layer the stamps are drawn on: the brush colour over the stamps' alpha. */
    val layerPaint = Paint().apply {
        colorFilter = PorterDuffColorFilter(chunk.brush.type, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Draws the stamps from [progress] on, the distance along the stroke (in view pixels) of the
     * first stamp. Returns the distance of the stamp after the last one drawn.
     */
    fun draw(canvas: Canvas, progress: Float): Float {
        val points = chunk.points
        val count = points.size()
        if (count == 0) return progress
        val spacing = max(relativeContext.toViewSize(chunk.brush.spacing), 1.0)
        var next = progress.toDouble()
        var travelled = 0.0
        var prevX = points.getX(0).toDouble()
        var prevY = points.getY(0).toDouble()
        for (i in 0 until count) {
            val x = points.getX(i).toDouble()
            val y = points.getY(i).toDouble()
            val dx = relativeContext.toViewX(x) - relativeContext.toViewX(prevX)
            val dy = relativeContext.toViewY(y) - relativeContext.toViewY(prevY)
            val length = sqrt(dx * dx + dy * dy)
            while (next <= travelled + length) {
                val t = if (length > 0) (next - travelled) / length else 0.0
                stamp.draw(canvas, prevX + (x - prevX) * t, prevY + (y - prevY) * t)
                next += spacing
            }
            travelled += length
            prevX = x
            prevY = y
        }
        return next.toFloat()
    }
}

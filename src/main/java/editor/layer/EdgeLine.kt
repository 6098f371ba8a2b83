/*
 * Draws a stroked line of length `scaleX` along its local x axis from the origin, with a thickness
 * of `scaleY`. `placeAlongEdge` sets its position, length, rotation and vertical pivot from two
 * endpoints and an alignment. `measureDistance` returns 0 inside the stroke band and the vertical
 * distance outside it. Touches beyond the line's horizontal extent return `Float.MAX_VALUE`, and
 * short lines get a wider horizontal extent for touches.
 */
package editor.layer

import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.res.ResourcesCompat
import app.license.AppContextHolder
import app.license.Colors
import kotlin.math.abs
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.MathUtils2

class EdgeLine(
    color: Int = ResourcesCompat.getColor(
        AppContextHolder.context().resources, Colors.edgeColor, AppContextHolder.activity()?.theme
    ), width: Float = CornerFrame.edgeWidth
) : TouchableLayer() {

    enum class Alignment { TOP, CENTER, BOTTOM }

    /**
     * `currentColor` is what gets painted, while `color` reports `defaultColor`. Both start as the
     * constructor colour.
     */
    private var currentColor = color
    private val defaultColor = color
    override val color: Int get() = defaultColor

    init {
        pivot[0] = 0f
        pivot[1] = 0f
        scaleY = width * density
        paint.color = currentColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width * density
    }

    override fun drawContent(canvas: Canvas) {
        paint.color = currentColor
        canvas.drawLine(0f, 0f, scaleX, 0f, paint)
    }

    public override var scaleX: Float
        get() = super.scaleX
        set(scaleX) {
            super.scaleX = scaleX
        }

    override fun measureDistance(vectorPos: SpriteVector): Float {
        var point = SpriteVector.obtain()
        var distance = Float.MAX_VALUE
        point.setup(worldMatrix, 1f, 1f)
        point.setPosition(vectorPos.sourceX, vectorPos.sourceY)
        // Short lines are padded so the touch span reaches at least `touchSlop` dp. For example, a
        // slop of 20 at density 2 with length 10 gives a padding of 30 on each side.
        val horizontalPadding = (touchSlop * density - scaleX).coerceAtLeast(0f)
        if (-horizontalPadding <= point.sourceX && point.sourceX <= scaleX + horizontalPadding) {
            // This is 0 when the local y lies between 0 and `scaleY`, and otherwise the distance
            // to the nearer side. For example, with `scaleY` 4 and y = 7, the result is |2 − 7| −
            // 2 = 3.
            distance =
                (abs(scaleY / 2f - point.sourceY) - scaleY / 2f).coerceAtLeast(0f)
        }
        point.recycle()
        return distance
    }

    fun placeAlongEdge(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        type: Alignment
    ) {
        this.x = x1
        // The y offset and the vertical pivot are both chosen from the same alignment.
        this.y = y1 + when (type) {
            Alignment.TOP -> 0f
            Alignment.CENTER -> scaleY / 2f
            Alignment.BOTTOM -> scaleY
        }
        pivot[1] = when (type) {
            Alignment.TOP -> 0f
            Alignment.CENTER -> 0.5f
            Alignment.BOTTOM -> 1f
        }
        // The length is the distance between the endpoints, and the rotation comes from
        // `MathUtils2.angle` of the two points plus 180.
        this.scaleX =
            MathUtils2.distance(x1, y1, x2, y2)
        this.rotation = MathUtils2.angle(x2, y2, x1, y1) + 180f
    }
}

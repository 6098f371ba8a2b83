/*
 * Strokes an L-shaped corner bracket as a touchable layer. Four of these, one per `Corner`, make
 * up a `CornerFrame`. The arm lengths are companion values in dp times `density`, and setting
 * `scaleX` or `scaleY` throws. The getter for `rotation` adds a fixed quarter turn for each corner
 * type to the stored rotation, so a single path shape serves all four corners. The path is built
 * once in `init` from the arm lengths at that moment.
 */
package editor.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.core.content.res.ResourcesCompat
import app.license.AppContextHolder
import app.license.ApplicationHolder
import app.license.Colors
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.MathUtils2

class CornerBracket(private val type: Corner) : TouchableLayer() {
    enum class Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    companion object {
        @JvmField
        var horizontalArm = 14f
        @JvmField
        var verticalArm = 14f
        /**
         * This is resolved once, when the companion initialises, using the current activity's
         * theme if there is one.
         */
        @JvmField
        var strokeColor = ResourcesCompat.getColor(
            ApplicationHolder.context().resources,
            Colors.cornerColor,
            AppContextHolder.activity()?.theme
        )
    }

    private val path = Path()

    override val color: Int get() = paint.color
    /**
     * The setter stores only the base rotation, and the getter adds the corner's turn. For
     * example, setting 10 on a `BOTTOM_RIGHT` bracket reads back 190.
     */
    override var rotation: Float
        get() = super.rotation + (when (type) {
            Corner.TOP_LEFT -> 0
            Corner.TOP_RIGHT -> 90
            Corner.BOTTOM_RIGHT -> 180
            Corner.BOTTOM_LEFT -> 270
        })
        set(value) {
            super.rotation = value
        }

    init {
        isActive = true
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = density * CornerFrame.edgeWidth
        // Goes from the end of the vertical arm up to the origin and then along the horizontal
        // arm. Later changes to the arm lengths alter `scaleX` and `scaleY` but not this path.
        path.moveTo(0f, scaleY)
        path.lineTo(0f, 0f)
        path.lineTo(scaleX, 0f)
    }

    override fun drawContent(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    /**
     * For example, an arm of 14 at density 2 gives 28 px.
     */
    override var scaleY: Float
        get() = verticalArm * density
        set(scaleY) {
            throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
        }

    override var scaleX: Float
        get() = horizontalArm * density
        set(scaleX) {
            throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
        }

    /**
     * The local origin is the bracket's corner point, so this is the distance from that vertex.
     */
    override fun measureDistance(vectorPos: SpriteVector): Float {
        var point = SpriteVector.obtain()
        point.setup(worldMatrix, 1f, 1f)
        point.setPosition(vectorPos.sourceX, vectorPos.sourceY)
        var distance = MathUtils2.distance(0f, 0f, point.sourceX, point.sourceY)
        point.recycle()
        return distance
    }
}

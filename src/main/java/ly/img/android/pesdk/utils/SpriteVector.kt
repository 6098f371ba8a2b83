package ly.img.android.pesdk.utils

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.RectParent
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * The placement of a sprite (centre, size, rotation) in three spaces: relative to the image as it
 * is kept in the layer settings (centre as a fraction of the image width and height, size as a
 * fraction of the longer image side), in image pixels ("source"), and on screen through the
 * image-to-screen transformation given with [setup] (x, y, scale, rotation).
 */
class SpriteVector : RectParent {

    private val transformation = Matrix()
    private val inverted = Matrix()
    private var imageWidth = 1f
    private var imageHeight = 1f

    var sourceX = 0f
        private set
    var sourceY = 0f
        private set
    var sourceSize = 0f
    var sourceRotation = 0f
        private set

    /** Of a text sprite (whose size is the width of its box): the height of 1000 text layout units in image pixels. */
    var sourceStageSize = 0f

    private var recycled = false
    private var parent: RectParent? = null

    override fun setParent(parent: RectParent?) {
        this.parent = parent
    }

    override fun getParent(): RectParent? = parent

    /** The transformation from image to screen (null for none) and the image size. */
    fun setup(transformation: Matrix?, imageWidth: Float, imageHeight: Float): SpriteVector {
        if (transformation == null) this.transformation.reset() else this.transformation.set(transformation)
        if (!this.transformation.invert(inverted)) inverted.reset()
        this.imageWidth = imageWidth.coerceAtLeast(1f)
        this.imageHeight = imageHeight.coerceAtLeast(1f)
        return this
    }

    private val base get() = max(imageWidth, imageHeight)

    /** Sets the placement from the relative values kept in the settings. */
    fun applySettings(relativeX: Double, relativeY: Double, relativeSize: Double, rotation: Float): SpriteVector {
        sourceX = (relativeX * imageWidth).toFloat()
        sourceY = (relativeY * imageHeight).toFloat()
        sourceSize = (relativeSize * base).toFloat()
        sourceRotation = rotation
        return this
    }

    val relativeX: Double get() = sourceX / imageWidth.toDouble()
    val relativeY: Double get() = sourceY / imageHeight.toDouble()
    var relativeSize: Double
        get() = sourceSize / base.toDouble()
        set(value) {
            sourceSize = (value * base).toFloat()
        }

    val relativeStageSize: Double get() = sourceStageSize / base.toDouble()

    /** The stage size ([sourceStageSize]) on screen. */
    var destinationStageSize: Float
        get() = transformation.mapRadius(sourceStageSize)
        set(value) {
            sourceStageSize = inverted.mapRadius(value)
        }

    /** Sets a text sprite from the relative values kept in the settings (the size is the width of its box). */
    fun setSource(relativeX: Double, relativeY: Double, relativeWidth: Double, rotation: Float, relativeStageSize: Double): SpriteVector {
        sourceStageSize = (relativeStageSize * base).toFloat()
        return applySettings(relativeX, relativeY, relativeWidth, rotation)
    }

    /** Sets the screen placement of a text sprite. */
    fun setDestination(x: Float, y: Float, width: Float, stageSize: Float, rotation: Float): SpriteVector {
        destinationStageSize = stageSize
        return set(x, y, width, rotation)
    }

    /** The size in image pixels. */
    val size: Double get() = sourceSize.toDouble()

    private fun screenPoint(): FloatArray = floatArrayOf(sourceX, sourceY).also { transformation.mapPoints(it) }

    val x: Float
        get() = screenPoint()[0]

    val y: Float
        get() = screenPoint()[1]

    /** The size on screen. */
    var scale: Float
        get() = transformation.mapRadius(sourceSize)
        set(value) {
            sourceSize = inverted.mapRadius(value)
        }

    /** The rotation on screen. */
    var rotation: Float
        get() = mapAngle(transformation, sourceRotation)
        set(value) {
            sourceRotation = mapAngle(inverted, value)
        }

    fun setPosition(x: Float, y: Float): SpriteVector {
        val point = floatArrayOf(x, y)
        inverted.mapPoints(point)
        sourceX = point[0]
        sourceY = point[1]
        return this
    }

    /** Sets the screen placement. */
    fun set(x: Float, y: Float, scale: Float, rotation: Float): SpriteVector {
        setPosition(x, y)
        this.scale = scale
        this.rotation = rotation
        return this
    }

    fun update(x: Float = this.x, y: Float = this.y, scale: Float = this.scale, rotation: Float = this.rotation) =
        set(x, y, scale, rotation)

    fun translate(dx: Float, dy: Float): SpriteVector = setPosition(x + dx, y + dy)

    override fun reset() {
        recycled = false
        transformation.reset()
        inverted.reset()
        imageWidth = 1f
        imageHeight = 1f
        sourceX = 0f
        sourceY = 0f
        sourceSize = 0f
        sourceRotation = 0f
        sourceStageSize = 0f
    }

    override fun recycle() {
        if (!recycled) {
            recycled = true
            pool.recycle(this)
        }
    }

    companion object {
        private val pool = ly.img.android.pesdk.backend.model.chunk.ObjectPool(100) { SpriteVector() }

        @JvmStatic
        fun obtain(): SpriteVector = pool.obtain()

        private fun mapAngle(matrix: Matrix, angle: Float): Float {
            val radians = Math.toRadians(angle.toDouble())
            val vector = floatArrayOf(cos(radians).toFloat(), sin(radians).toFloat())
            matrix.mapVectors(vector)
            return Math.toDegrees(atan2(vector[1], vector[0]).toDouble()).toFloat()
        }
    }
}

package editor.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import support.IntMath
import kotlin.math.abs
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.SpriteVector

/**
 * The BaseLayer class provide some helper methods to ease transformations
 * on the View canvas. It provides ways to manipulate how the view is drawn
 * relative to the main canvas space
 */
abstract class BaseLayer {
    /**
     * The stored field holds only the user scale; the getter always multiplies it by the base
     * scale, so reads never return the raw value set by setScale.
     */
    protected open var scaleX = 0f
        get() = IntMath.multiply(field, baseScaleX)
        protected set
    protected open var scaleY = 0f
        get() = IntMath.multiply(field, baseScaleY)
        protected set

    // The intrinsic size of this layer.
    var baseWidth = 0f
    var baseHeight = 0f
    private var baseScaleX = 1f

    var baseScaleY = 1f

    open var parentMatrix: TransformMatrix? = null
        set(parentMatrix) {
            field = parentMatrix
            // The previous inverse is recycled before being replaced, so it must not be held
            // elsewhere after the parent matrix changes.
            inverseParentMatrix?.recycle()
            inverseParentMatrix = parentMatrix?.copy()
            // Changing the parent matrix marks the mapped position dirty and notifies subclasses
            // of the transform change.
            invalidate()
        }
    private var inverseParentMatrix: TransformMatrix? = null

    // This layer's relative rotation, in degrees.
    open var rotation = 0f

    // The tint color, if any.
    protected open var tinted = false
    private var tintColor = 0x000000

    /**
     * Checks whether the layer color is close enough in luminance to the tint color
     * that the layer should be drawn inverted for a proper visibility.
     */
    protected open fun shouldApplyTint(): Boolean {
        // Tinting applies only when a tint was set and the layer color is non-zero; a luminance
        // gap under 0.3 means the two colors are too close to tell apart.
        return tinted && color != 0 && abs(
            ColorUtils.calculateLuminance(color) - ColorUtils.calculateLuminance(
                tintColor
            )
        ) < 0.3
    }

    protected val density =
        AppContextHolder.getAppResources().displayMetrics.density

    protected val paint = Paint()

    // The paint color at creation time.
    protected open val color: Int = paint.color
    var isVisible = true // This layer's visibility. True by default.
    protected val pivot = floatArrayOf(0f, 0f) // This layer's pivot point.

    // This layer's position, from 0-1 normalized coordinate space.
    protected open val position = floatArrayOf(0f, 0f)

    // An array in which we return the mapped position.
    protected open val scratchPosition = floatArrayOf(0f, 0f)

    /**
     * Starts dirty so the first read of mappedPosition computes the mapped value.
     */
    private var dirty = true // Does this layer's mapping need to be recalculated?

    // A scaled version of this layer's pivot point.
    protected val scaledPivot = floatArrayOf(0f, 0f)
        get() {
            // Recomputed on every read, so the returned array always reflects the current scale
            // and pivot; callers must not keep it across changes.
            field[0] = scaleX * pivot[0]
            field[1] = scaleY * pivot[1]
            return field
        }

    // A scaled version of this layer's _size_ scaled by _pivot_.
    protected val pivotSize = floatArrayOf(0f, 0f)
        get() {
            // With width 200, height 100 and pivot 0.5, this yields 100 and 50.
            field[0] = width * pivot[0]
            field[1] = height * pivot[1]
            return field
        }
    protected val localMatrix: TransformMatrix =
        TransformMatrix.permanent()
        get() {
            // The matrix is rebuilt from scratch on each read: translate so the pivot lands on the
            // mapped position, then rotate about that position.
            field.reset()
            field.postTranslate(x - pivotSize[0], y - pivotSize[1])
            field.postRotate(mappedRotation, x, y)
            return field
        }

    private val tempMatrix =
        TransformMatrix.permanent()

    // The world mapping matrix for this layer.
    protected val worldMatrix: TransformMatrix =
        TransformMatrix.permanent()
        get() {
            // Rebuilt on each read from the unmapped position and scaled pivot; the parent matrix
            // is not applied here.
            field.reset()
            field.postTranslate(
                position[0] - scaledPivot[0],
                position[1] - scaledPivot[1]
            )
            field.postRotate(rotation, position[0], position[1])

            return field
        }

    // The world inverse mapping matrix for this layer.
    private val inverseMatrix =
        TransformMatrix.permanent()
    protected val inverseWorldMatrix: TransformMatrix
        get() {
            // Writes the inverse into a shared permanent matrix, so each read overwrites the
            // result of the previous one.
            worldMatrix.invert(inverseMatrix)
            return inverseMatrix
        }

    /**
     * The [Paint] is anti-aliased and filters bitmaps. You can also reference this paint
     * object from subclasses where needed.
     */
    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    protected open val mappedPosition: FloatArray
        /**
         * Gets the absolute mapped position of this layer, i.e. the position with the parent
         * matrix applied.
         */
        get() {
            val fs = scratchPosition
            // The mapped position is cached and recomputed only after invalidate; writing position
            // directly without calling setX or setY leaves a stale value.
            if (dirty) {
                dirty = false
                fs[0] = position[0]
                fs[1] = position[1]
                val matrix = parentMatrix
                // Without a parent matrix, the mapped position equals the normalized position.
                if (matrix != null) matrix.mapPoints(fs)
            }
            return fs
        }

    open val mappedRotation: Float
        get() = mapScalar(
            rotation
        )

    /**
     * Returns a new vector set from this layer's local matrix.
     *
     * @return A vector set from this layer's local matrix.
     */
    val pivotVector: SpriteVector
        get() = SpriteVector.obtain().setup(localMatrix, 1f, 1f)
    open val bounds: MultiRect
        get() {
            val rect =
                MultiRect.obtain(0f, 0f, width, height)
            // A new rect is obtained on every read and mapped into world space.
            worldMatrix.mapRect(rect)
            return rect
        }

    /**
     * Returns the absolute width of this layer.
     *
     * @return The absolute width of this layer.
     */
    open val width: Float
        get() = IntMath.multiply(mapRadius2(scaleX), baseWidth)

    /**
     * Returns the absolute height of this layer.
     * @return The absolute height of this layer.
     */
    open val height: Float
        get() = IntMath.multiply(mapRadius2(scaleY), baseHeight)

    open var x: Float
        /**
         * Returns the mapped absolute x position.
         * @return The mapped absolute x position.
         */
        get() {
            return mappedPosition[0]
        }
        /**
         * Set the x position of this layer.
         */
        set(posX) {
            position[0] = posX
            invalidate()
        }

    open var y: Float
        /**
         * Returns the mapped absolute y position.
         * @return The mapped absolute y position.
         */
        get() {
            return mappedPosition[1]
        }
        /**
         * Set the y position of this layer.
         */
        set(posY) {
            position[1] = posY
            invalidate()
        }

    /**
     * Maps a single scalar value through this layer's matrix.
     *
     * @param v A value.
     * @return The mapped value.
     */
    protected fun mapScalar(v: Float): Float {
        val matrix = parentMatrix
        return if (matrix != null) {
            matrix.mapAngle(v)
        } else v
    }

    /**
     * Maps a single radius value through this layer's matrix.
     *
     * @param s A value.
     * @return The mapped value.
     */
    protected fun mapRadius2(s: Float): Float {
        val matrix = parentMatrix
        return if (matrix != null) {
            matrix.mapRadius(s)
        } else s
    }

    /**
     * Call this to invalidate this layer's mapping. This happen when the position
     * or the parent matrix get changed.
     */
    private fun invalidate() {
        // Sets the flag before notifying, so subclasses that read x or y in onTransformChanged see
        // the fresh mapping.
        dirty = true
        onTransformChanged()
    }

    /**
     * Override this to get notified when a transformation attribute of this
     * layer changes.
     */
    open fun onTransformChanged() {}

    /**
     * Reset the layer values.
     */
    open fun reset() {
        // Only clears tinting; the stored tint color is kept until the next tint call.
        tinted = false
    }

    /**
     * Sets the position of this layer.
     *
     * @param posX The x position of this layer.
     * @param posY The y position of this layer.
     */
    open fun setPosition(posX: Float, posY: Float) {
        // Each setter invalidates, so subclasses receive two onTransformChanged calls.
        x = posX
        y = posY
    }

    /**
     * Sets this layer's scale.
     *
     * @param scaleX The x scale of this layer.
     * @param scaleY The y scale of this layer.
     */
    open fun setScale(scaleX: Float, scaleY: Float) {
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    /**
     * Concatenates this layer's transformation matrix to the supplied canvas, draws the layer,
     * then restores the canvas.
     *
     * @param canvas The canvas to draw onto.
     */
    fun draw(canvas: Canvas) {
        if (!isVisible) return
        canvas.save()
        canvas.concat(localMatrix)
        // The filter is reassigned on every draw so that a previous inversion does not stick once
        // tinting no longer applies.
        paint.colorFilter = if (shouldApplyTint()) invertFilter else null
        drawContent(canvas)
        // Restoring pairs with the save above, so the local matrix never leaks into sibling draws.
        canvas.restore()
    }

    abstract fun drawContent(canvas: Canvas)

    /**
     * Tinting the layer with a color and invert it
     * @param color Color to be applied
     */
    open fun tint(color: Int) {
        tinted = true
        tintColor = color
    }

    companion object {
        /**
         * Maps each RGB channel c to 255 - c and keeps alpha unchanged.
         */
        protected val invertFilter = ColorMatrixColorFilter(
            ColorMatrix(
                floatArrayOf(
                    -1f,
                    0f,
                    0f,
                    0f,
                    255f,
                    0f,
                    -1f,
                    0f,
                    0f,
                    255f,
                    0f,
                    0f,
                    -1f,
                    0f,
                    255f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f
                )
            )
        )
    }
}

package support

/** Number limits for the several number types the callers mix. */
object IntMath {
    @JvmStatic fun coerceAtLeast(value: Long, min: Long): Long = if (value < min) min else value
    @JvmStatic fun coerceAtLeast(value: Float, min: Float): Float = if (value < min) min else value
    @JvmStatic fun coerceAtLeast(value: Double, min: Double): Double = if (value < min) min else value

    @JvmStatic fun coerceAtMost(value: Int, max: Int): Int = if (value > max) max else value

    /** The value, at most max. */
    @JvmStatic fun coerce(value: Int, max: Int): Int = coerceAtMost(value, max)

    @JvmStatic fun atLeast(value: Long, min: Long): Long = coerceAtLeast(value, min)
    @JvmStatic fun atLeast(value: Float, min: Float): Float = coerceAtLeast(value, min)

    @JvmStatic fun min(a: Float, b: Float): Float = kotlin.math.min(a, b)

    @JvmStatic fun max(a: Long, b: Long): Long = kotlin.math.max(a, b)
    @JvmStatic fun max(a: Double, b: Double): Double = kotlin.math.max(a, b)

    @JvmStatic fun multiply(a: Float, b: Float): Float = a * b

    /** The size, at most maxSize; a maxSize of 0 or less is no limit. */
    @JvmStatic fun clampToMaxSize(size: Double, maxSize: Int): Double =
        if (maxSize > 0 && size > maxSize) maxSize.toDouble() else size
}

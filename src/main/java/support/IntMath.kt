package support

/** Number limits for the several number types the callers mix. */
object IntMath {
    @JvmStatic fun coerceAtLeast(value: Int, min: Int): Int = if (value < min) min else value
    @JvmStatic fun coerceAtLeast(value: Long, min: Long): Long = if (value < min) min else value
    @JvmStatic fun coerceAtLeast(value: Float, min: Float): Float = if (value < min) min else value
    @JvmStatic fun coerceAtLeast(value: Double, min: Double): Double = if (value < min) min else value

    @JvmStatic fun coerceAtMost(value: Int, max: Int): Int = if (value > max) max else value
    @JvmStatic fun coerceAtMost(value: Long, max: Long): Long = if (value > max) max else value
    @JvmStatic fun coerceAtMost(value: Float, max: Float): Float = if (value > max) max else value

    /** The value, at most max. */
    @JvmStatic fun coerce(value: Int, max: Int): Int = coerceAtMost(value, max)

    @JvmStatic fun atLeast(value: Int, min: Int): Int = coerceAtLeast(value, min)
    @JvmStatic fun atLeast(value: Long, min: Long): Long = coerceAtLeast(value, min)
    @JvmStatic fun atLeast(value: Float, min: Float): Float = coerceAtLeast(value, min)

    @JvmStatic fun min(a: Int, b: Int): Int = kotlin.math.min(a, b)
    @JvmStatic fun min(a: Long, b: Long): Long = kotlin.math.min(a, b)
    @JvmStatic fun min(a: Float, b: Float): Float = kotlin.math.min(a, b)
    @JvmStatic fun min(a: Double, b: Double): Double = kotlin.math.min(a, b)

    @JvmStatic fun max(a: Int, b: Int): Int = kotlin.math.max(a, b)
    @JvmStatic fun max(a: Long, b: Long): Long = kotlin.math.max(a, b)
    @JvmStatic fun max(a: Float, b: Float): Float = kotlin.math.max(a, b)
    @JvmStatic fun max(a: Double, b: Double): Double = kotlin.math.max(a, b)

    @JvmStatic fun multiply(a: Float, b: Float): Float = a * b
    @JvmStatic fun multiply(a: Double, b: Double): Double = a * b
    @JvmStatic fun multiply(a: Int, b: Int): Int = a * b

    /** The size, at most maxSize; a maxSize of 0 or less is no limit. */
    @JvmStatic fun clampToMaxSize(size: Double, maxSize: Int): Double =
        if (maxSize > 0 && size > maxSize) maxSize.toDouble() else size

    @JvmStatic fun clampToMaxSize(size: Int, maxSize: Int): Int =
        if (maxSize > 0 && size > maxSize) maxSize else size
}

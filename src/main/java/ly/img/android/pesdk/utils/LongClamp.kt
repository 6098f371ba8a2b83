package ly.img.android.pesdk.utils

/** Clamping helpers; `LongClamp(v, min, max)` is the same as `LongClamp.clamp(v, min, max)`. */
object LongClamp {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = MathUtils.clamp(value, min, max)

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = MathUtils.clamp(value, min, max)

    operator fun invoke(value: Float, min: Float, max: Float): Float = clamp(value, min, max)

    @JvmStatic
    fun atLeast(value: Long, min: Long): Long = if (value < min) min else value
}

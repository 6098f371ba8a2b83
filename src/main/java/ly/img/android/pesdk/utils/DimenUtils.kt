/*
 * Wraps Kotlin's rounding, which rounds ties up (2.5 → 3, -2.5 → -2) and throws on NaN. The pixel
 * variants then raise any result below 1 to 1.
 */
package ly.img.android.pesdk.utils

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** Rounding of measured (float) sizes to whole pixels. */
object DimenUtils {
    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Double): Int = value.roundToInt()

    @JvmStatic
    fun roundToLong(value: Float): Long = value.roundToLong()

    @JvmStatic
    fun toRoundedInt(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun convert(value: Float): Int = value.roundToInt()

    /** A pixel size, at least 1. */
    @JvmStatic
    fun toPixelSize(value: Float): Int = value.roundToInt().coerceAtLeast(1)

    /**
     * For example, 0.3 rounds to 0 and is returned as 1.
     */
    @JvmStatic
    fun toIntPixels(value: Double): Int = value.roundToInt().coerceAtLeast(1)

    @JvmStatic
    fun toFloatPixels(value: Float): Int = value.roundToInt().coerceAtLeast(1)

    @JvmStatic
    fun toIntSize(value: Float): Int = value.roundToInt()
}

package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/**
 * Colour matrices for the adjustments, each neutral at 0 (values as in ColorAdjustmentSettings,
 * about -1..1); offsets are in the 0..255 units of [ColorMatrix].
 */
object ColorMatrixFactory {

    /** -1 is grey, 1 doubles the saturation. */
    @JvmStatic
    fun saturation(value: Float) = ColorMatrix().apply { setSaturation(1f + value) }

    /** Scales the distance from mid grey by 1 + value. */
    @JvmStatic
    fun contrast(value: Float): ColorMatrix {
        val scale = 1f + value
        val offset = 127.5f * (1f - scale)
        return ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, offset,
            0f, scale, 0f, 0f, offset,
            0f, 0f, scale, 0f, offset,
            0f, 0f, 0f, 1f, 0f
        ))
    }

    /** Exposure in stops: the colour is multiplied by 2^value. */
    @JvmStatic
    fun exposure(value: Float): ColorMatrix {
        val scale = 2f.pow(value)
        return ColorMatrix().apply { setScale(scale, scale, scale, 1f) }
    }

    /** Adds value * 255 to each colour channel. */
    @JvmStatic
    fun brightness(value: Float): ColorMatrix {
        val offset = value * 255f
        return ColorMatrix(floatArrayOf(
            1f, 0f, 0f, 0f, offset,
            0f, 1f, 0f, 0f, offset,
            0f, 0f, 1f, 0f, offset,
            0f, 0f, 0f, 1f, 0f
        ))
    }
}

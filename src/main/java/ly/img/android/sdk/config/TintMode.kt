package ly.img.android.sdk.config

import java.io.IOException

/**
 * How a sticker may be coloured: not at all, with one solid colour, colourised, or through the
 * adjustments.
 */
enum class TintMode(private val value: String) {
    NONE("none"),
    SOLID("solid"),
    COLORIZED("colorized"),
    ADJUSTMENTS("adjustments");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TintMode =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize TintMode")
    }
}

/*
 * Lists the twelve adjustment tools and maps each to a lowercase string and back. toValue and
 * forValue are inverses for every constant, so a string written by toValue reads back as the same
 * constant.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class AdjustmentTool {
    BLACKS,
    BRIGHTNESS,
    CLARITY,
    CONTRAST,
    EXPOSURE,
    GAMMA,
    HIGHLIGHTS,
    SATURATION,
    SHADOWS,
    SHARPNESS,
    TEMPERATURE,
    WHITES;

    fun toValue(): String =
            when (this) {
                BLACKS -> "blacks"
                BRIGHTNESS -> "brightness"
                CLARITY -> "clarity"
                CONTRAST -> "contrast"
                EXPOSURE -> "exposure"
                GAMMA -> "gamma"
                HIGHLIGHTS -> "highlights"
                SATURATION -> "saturation"
                SHADOWS -> "shadows"
                SHARPNESS -> "sharpness"
                TEMPERATURE -> "temperature"
                WHITES -> "whites"
            }
    companion object {
        /**
         * forValue matches exact lowercase strings only; any other string, including a different
         * case such as "Blacks", throws IOException. JvmStatic lets Java call it on the enum class
         * directly.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): AdjustmentTool =
                when (value) {
                    "blacks" -> BLACKS
                    "brightness" -> BRIGHTNESS
                    "clarity" -> CLARITY
                    "contrast" -> CONTRAST
                    "exposure" -> EXPOSURE
                    "gamma" -> GAMMA
                    "highlights" -> HIGHLIGHTS
                    "saturation" -> SATURATION
                    "shadows" -> SHADOWS
                    "sharpness" -> SHARPNESS
                    "temperature" -> TEMPERATURE
                    "whites" -> WHITES
                    else -> throw IOException("Cannot deserialize AdjustmentTool")
                }
    }
}

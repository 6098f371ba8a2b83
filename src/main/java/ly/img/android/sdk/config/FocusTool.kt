/*
 * Lists the focus tools and converts each one to and from its lowercase string form.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Suppress("EnumEntryName")
enum class FocusTool {
    GAUSSIAN, LINEAR, MIRRORED, NONE, RADIAL;

    fun toValue(): String = when (this) {
        GAUSSIAN -> "gaussian"
        LINEAR -> "linear"
        MIRRORED -> "mirrored"
        NONE -> "none"
        RADIAL -> "radial"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Radial" or an empty string throws IOException
         * instead of returning a tool.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FocusTool = when (value) {
            "gaussian" -> GAUSSIAN
            "linear" -> LINEAR
            "mirrored" -> MIRRORED
            "none" -> NONE
            "radial" -> RADIAL
            else -> throw IOException("Cannot deserialize FocusTool")
        }
    }
}

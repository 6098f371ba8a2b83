/*
 * Frame tool actions with exact lowercase string conversion in both directions.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Suppress("EnumEntryName")
enum class FrameAction {
    OPACITY, REPLACE, WIDTH;

    fun toValue(): String = when (this) {
        OPACITY -> "opacity"
        REPLACE -> "replace"
        WIDTH -> "width"
    }

    companion object {
        /**
         * Matching is exact; any other string, including a different case, throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FrameAction = when (value) {
            "opacity" -> OPACITY
            "replace" -> REPLACE
            "width" -> WIDTH
            else -> throw IOException("Cannot deserialize FrameAction")
        }
    }
}

/*
 * Tile modes for a frame's middle image, with string conversion and a mapping to the backend
 * TileMode.
 */
package ly.img.android.sdk.config

import frame.TileMode
import java.io.IOException

enum class FrameTileMode {

    REPEAT, STRETCH;

    fun toValue(): String = when (this) {
        REPEAT -> "repeat"
        STRETCH -> "stretch"
    }

    companion object {
        /**
         * Matching is exact and lowercase; any other string throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FrameTileMode = when (value) {
            "repeat" -> REPEAT
            "stretch" -> STRETCH
            else -> throw IOException("Cannot deserialize FrameTileMode")
        }
    }

    /**
     * Computed once per constant on first access; REPEAT maps to TileMode.Repeat and STRETCH to
     * TileMode.Stretch.
     */
    val native by lazy {
        when (this) {
            REPEAT -> TileMode.Repeat
            STRETCH -> TileMode.Stretch
        }
    }
}

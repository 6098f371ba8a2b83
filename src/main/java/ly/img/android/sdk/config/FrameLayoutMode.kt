/*
 * Frame layout modes with hyphenated string conversion and a mapping to the backend InsideMode.
 */
package ly.img.android.sdk.config

import frame.InsideMode
import java.io.IOException

enum class FrameLayoutMode {

    HORIZONTAL_INSIDE, VERTICAL_INSIDE;


    fun toValue(): String = when (this) {
        HORIZONTAL_INSIDE -> "horizontal-inside"
        VERTICAL_INSIDE -> "vertical-inside"
    }

    companion object {
        /**
         * Only the exact hyphenated forms parse; "horizontal_inside", for example, throws
         * IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FrameLayoutMode = when (value) {
            "horizontal-inside" -> HORIZONTAL_INSIDE
            "vertical-inside" -> VERTICAL_INSIDE
            else -> throw IOException("Cannot deserialize FrameLayoutMode")
        }
    }

    /**
     * Resolved lazily once per constant; each mode maps to the InsideMode of the same name.
     */
    val native by lazy {
        when (this) {
            HORIZONTAL_INSIDE -> InsideMode.HorizontalInside
            VERTICAL_INSIDE -> InsideMode.VerticalInside
        }
    }
}

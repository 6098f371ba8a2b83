/*
 * Lists the actions offered for a newly added sticker and converts each to and from a lowercase
 * string; forValue is the exact inverse of toValue and throws IOException for anything else.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Item Description: Actions for a newly added sticker
 */
enum class StickerAction {
    BRIGHTNESS,

    COLOR,

    CONTRAST,

    OPACITY,

    REPLACE,

    SATURATION,

    STRAIGHTEN,

    REMOVE_BACKGROUND,

    DURATION;

    fun toValue(): String = when (this) {
        BRIGHTNESS -> "brightness"
        COLOR -> "color"
        CONTRAST -> "contrast"
        OPACITY -> "opacity"
        REPLACE -> "replace"
        SATURATION -> "saturation"
        STRAIGHTEN -> "straighten"
        // The string drops the underscore, so forValue accepts "removebackground" but not
        // "remove_background"; parsing here is also case-sensitive, unlike MainCanvasAction's.
        REMOVE_BACKGROUND -> "removebackground"
        DURATION -> "duration"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): StickerAction = when (value) {
            "brightness" -> BRIGHTNESS
            "color" -> COLOR
            "contrast" -> CONTRAST
            "opacity" -> OPACITY
            "replace" -> REPLACE
            "saturation" -> SATURATION
            "straighten" -> STRAIGHTEN
            "removebackground" -> REMOVE_BACKGROUND
            "duration" -> DURATION
            else -> throw IOException("Cannot deserialize StickerAction")
        }
    }
}

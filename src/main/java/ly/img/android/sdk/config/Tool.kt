package ly.img.android.sdk.config

import java.io.IOException

/**
 * A tool of the editor's main menu, in a configuration's `tools` list.
 */
enum class Tool(private val value: String) {
    TRANSFORM("transform"),
    FILTER("filter"),
    ADJUSTMENT("adjustment"),
    FOCUS("focus"),
    BRUSH("brush"),
    STICKER("sticker"),
    TEXT("text"),
    TEXTDESIGN("textdesign"),
    FRAME("frame"),
    OVERLAY("overlay"),
    COMPOSITION("composition"),
    AUDIO("audio"),
    TRIM("trim");

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): Tool =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize Tool")
    }
}

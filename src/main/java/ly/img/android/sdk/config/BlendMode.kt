package ly.img.android.sdk.config

import java.io.IOException

/**
 * The blend mode of an overlay.
 */
enum class BlendMode(private val value: String) {
    COLORBURN("colorburn"),
    DARKEN("darken"),
    HARDLIGHT("hardlight"),
    LIGHTEN("lighten"),
    MULTIPLY("multiply"),
    NORMAL("normal"),
    OVERLAY("overlay"),
    SCREEN("screen"),
    SOFTLIGHT("softlight");

    /** The overlay blend mode of the same name. */
    val native: blend.BlendMode
        get() = blend.BlendMode.valueOf(name)

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BlendMode =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize BlendMode")
    }
}

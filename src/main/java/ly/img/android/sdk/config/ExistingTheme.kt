/*
 * Maps the three theme constants to and from lowercase strings; forValue checks every entry and
 * throws IOException for any string that matches none.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ExistingTheme {
    DARK,
    DYNAMIC,
    LIGHT;

    fun toValue(): String = when (this) {
        DARK -> "dark"
        DYNAMIC -> "dynamic"
        LIGHT -> "light"
    }

    companion object {
        /**
         * The comparison is exact, so "dark" gives DARK while "Dark" throws.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ExistingTheme =
                entries.firstOrNull { it.toValue() == value } ?: throw IOException("Cannot deserialize ExistingTheme")
    }
}

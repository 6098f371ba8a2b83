/*
 * Trim modes, each carrying its own string, with a lenient parse back from text.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ForceTrimMode(private val value: String) {
    ALWAYS("always"), SILENT("silent"), IF_NEEDED("ifneeded");

    fun toValue(): String = value

    companion object {
        /**
         * First an exact match is tried, then the same text with underscores removed, so
         * "if_needed" resolves to IF_NEEDED; anything else throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ForceTrimMode =
                values().find { it.value == value } ?: values().find { it.value == value.replace("_","") } ?: throw IOException("Cannot deserialize ForceTrimMode")
    }
}

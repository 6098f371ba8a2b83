/*
 * Maps the two image export types to and from their string forms; forValue is the exact inverse of
 * toValue and throws IOException for any other string, including other casing.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Item Description: Supported image export types
 */
enum class ImageExportType {
    DATA_URL,

    FILE_URL;

    fun toValue(): String = when (this) {
        DATA_URL -> "data-url"
        FILE_URL -> "file-url"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageExportType = when (value) {
            "data-url" -> DATA_URL
            "file-url" -> FILE_URL
            else -> throw IOException("Cannot deserialize ImageExportType")
        }
    }
}

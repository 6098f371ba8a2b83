package ly.img.android.sdk.config

import java.io.IOException

/**
 * Item Description: Type of export. Either an object or a file with an URL
 */
enum class SerializationExportType {
    FILE_URL,

    OBJECT;

    /**
     * These strings must stay inverse to forValue, which throws on anything else.
     */
    fun toValue(): String = when (this) {
        FILE_URL -> "file-url"
        OBJECT -> "object"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): SerializationExportType = when (value) {
            "file-url" -> FILE_URL
            "object" -> OBJECT
            else -> throw IOException("Cannot deserialize SerializationExportType")
        }
    }
}

/*
 * Converts each of the four image formats to its MIME type string and back, so toValue and
 * forValue form an exact round trip.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Item Description: Formats that may be selected for image format
 */
enum class ImageFormat {
    IMAGE_HEIF,

    IMAGE_JPEG,

    IMAGE_PNG,

    IMAGE_TIFF;

    fun toValue(): String = when (this) {
        IMAGE_HEIF -> "image/heif"
        IMAGE_JPEG -> "image/jpeg"
        IMAGE_PNG -> "image/png"
        IMAGE_TIFF -> "image/tiff"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "image/PNG" or "image/jpg" throws IOException
         * instead of falling back to a default.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageFormat = when (value) {
            "image/heif" -> IMAGE_HEIF
            "image/jpeg" -> IMAGE_JPEG
            "image/png" -> IMAGE_PNG
            "image/tiff" -> IMAGE_TIFF
            else -> throw IOException("Cannot deserialize ImageFormat")
        }
    }
}

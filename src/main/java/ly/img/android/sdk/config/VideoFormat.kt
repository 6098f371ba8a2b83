/*
 * Maps formats to MIME type strings and back. forValue compares exactly, so "video/mp4" yields
 * VIDEO_MP4 and any other text throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class VideoFormat {
  VIDEO_MP4,
  VIDEO_QUICKTIME;

  fun toValue(): String = when (this) {
    VIDEO_MP4 -> "video/mp4"
    VIDEO_QUICKTIME -> "video/quicktime"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): VideoFormat =
      values().firstOrNull {it -> it.toValue() == value}
        ?: throw IOException("Cannot deserialize VideoFormat")
  }
}

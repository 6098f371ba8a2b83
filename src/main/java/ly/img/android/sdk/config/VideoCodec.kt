/*
 * Maps codecs to lowercase strings and back. forValue matches exactly and throws IOException on
 * any other text, such as "H264".
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class VideoCodec {
  H264,
  HEVC,
  VP8;

  fun toValue(): String = when (this) {
    H264 -> "h264"
    HEVC -> "hevc"
    VP8 -> "vp8"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): VideoCodec =
      values().firstOrNull {it -> it.toValue() == value}
        ?: throw IOException("Cannot deserialize VideoCodec")
  }
}

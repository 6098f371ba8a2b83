/*
 * Names watermark positions with hyphenated strings. forValue returns the constant whose string
 * matches exactly, so "top-left" gives TOP_LEFT, and throws IOException otherwise.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class WatermarkAlignment(private val value: kotlin.String) {
  CENTER("center"),
  TOP_LEFT("top-left"),
  TOP_RIGHT("top-right"),
  BOTTOM_LEFT("bottom-left"),
  BOTTOM_RIGHT("bottom-right");

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): WatermarkAlignment =
      values().firstOrNull {it -> it.value == value}
        ?: throw IOException("Cannot deserialize WatermarkAlignment")
  }
}

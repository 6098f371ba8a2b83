/*
 * Maps sticker canvas actions to and from lowercase string values. toValue and forValue are exact
 * inverses, and forValue throws IOException for any string it does not recognise.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerCanvasAction {
  ADD,
  BRINGTOFRONT,
  DELETE,
  FLIP,
  REDO,
  UNDO;

  fun toValue(): String {
    return when (this) {
      ADD -> "add"
      BRINGTOFRONT -> "bringtofront"
      DELETE -> "delete"
      FLIP -> "flip"
      REDO -> "redo"
      UNDO -> "undo"
    }
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): StickerCanvasAction {
      if (value == "add") return ADD
      if (value == "bringtofront") return BRINGTOFRONT
      if (value == "delete") return DELETE
      if (value == "flip") return FLIP
      if (value == "redo") return REDO
      if (value == "undo") return UNDO
      // Matching is exact and case-sensitive, so "Add" or " add" fails.
      throw IOException("Cannot deserialize StickerCanvasAction")
    }
  }
}

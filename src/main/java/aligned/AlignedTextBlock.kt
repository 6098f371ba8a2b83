package aligned

import app.text.base.SimpleTextBlock
import app.text.base.TextAttributes
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A line whose text takes three quarters of the width, against the [side] it is given.
 */
class AlignedTextBlock(
  words: WordList,
  width: Float,
  attributes: TextAttributes,
  private val side: Side
) : SimpleTextBlock(words, width, attributes) {

  enum class Side { left, right }

  override fun createTextFrame(): MultiRect {
    val frame = createFrame()
    val textWidth = frame.width() * 0.75f
    return if (side == Side.left) {
      MultiRect.obtain(frame.left, frame.top, frame.left + textWidth, frame.bottom)
    } else {
      MultiRect.obtain(frame.right - textWidth, frame.top, frame.right, frame.bottom)
    }
  }
}

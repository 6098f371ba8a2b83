package decorations

import android.graphics.Canvas
import android.graphics.RectF
import app.text.base.SimpleTextBlock
import app.text.base.TextAttributes
import app.text.base.TextElement
import app.text.base.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A line of text with the decoration [top] above it and [bottom] below it, each a strip of
 * [DECORATION_RATIO] of the width, in the line's accent colour.
 */
class DecoratedTextBlock(
  words: WordList,
  width: Float,
  attributes: TextAttributes,
  private val top: ImageSource,
  private val bottom: ImageSource
) : SimpleTextBlock(words, width, attributes) {

  private val decorationHeight = width * DECORATION_RATIO

  init {
    padding.setTop(decorationHeight)
    padding.setBottom(decorationHeight)
  }

  /** The text goes between the two decorations. */
  override fun getElementFrame(element: TextElement, fontSize: Float): MultiRect =
    super.getElementFrame(element, fontSize).also { it.setBottom(size.height - decorationHeight) }

  override fun onDrawBackground(canvas: Canvas) {
    ImageBlock.drawImage(canvas, top, RectF(0f, 0f, size.width, decorationHeight), true, attributes.accentColor)
    ImageBlock.drawImage(canvas, bottom, RectF(0f, size.height - decorationHeight, size.width, size.height), true, attributes.accentColor)
  }

  companion object {
    const val DECORATION_RATIO = 0.08f
  }
}

package textlayout

import app.text.base.TextBlock
import app.text.base.TextSize
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import shapes.Shape

/**
 * The layout of a text design: its lines (blocks) one below the other, [lineSpacing] and [padding]
 * as fractions of [targetWidth], in a text [targetWidth] wide.
 */
class TextLayout(
  input: String,
  val lines: List<WordList>,
  private val lineSpacing: Float,
  private val padding: MultiRect,
  private val lineLayouts: List<TextBlock>,
  private val shapeStyle: Shape?,
  private val targetWidth: Float
) {
  private val contentHeight: Float =
    lineLayouts.sumOf { it.size.height.toDouble() }.toFloat() + lineSpacing * targetWidth * (lineLayouts.size - 1).coerceAtLeast(0)

  /** The whole size, padding included. */
  fun size() = TextSize(targetWidth, contentHeight + (padding.top + padding.bottom) * targetWidth)

  /** Where the lines go, as fractions of the width. */
  fun bounds(): MultiRect = MultiRect.obtain(
    padding.left,
    padding.top,
    1f - padding.right,
    padding.top + contentHeight / targetWidth
  )

  fun spacing() = lineSpacing

  fun background(): Shape? = shapeStyle

  fun lines(): List<TextBlock> = lineLayouts
}

package decoration

import android.graphics.Canvas
import android.graphics.Paint
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.TextElement
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.config.FontAsset

/** A block of a text design without words: a decorative line [height] high, in the line's accent colour. */
class LineLayout(
  width: Float,
  private val height: Float,
  private val type: LineType = LineType.longLine
) : TextBlock(WordList(), width, TextAttributes(FontAsset.SYSTEM_FONT)) {

  enum class LineType {
    /** One bar over the whole width. */
    longLine,

    /** A bar over the whole width and a shorter, centred one below it. */
    longAndShortLine
  }

  override fun createLayout(): List<TextElement> {
    size.height = height
    return emptyList()
  }

  override fun onDrawBackground(canvas: Canvas) {
    val paint = Paint().apply {
      isAntiAlias = true
      color = attributes.accentColor
    }
    val width = size.width
    when (type) {
      LineType.longLine -> canvas.drawRect(0f, 0f, width, height, paint)
      LineType.longAndShortLine -> {
        canvas.drawRect(0f, 0f, width, height * 0.4f, paint)
        canvas.drawRect(width * 0.25f, height * 0.6f, width * 0.75f, height, paint)
      }
    }
  }
}

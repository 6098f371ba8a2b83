package masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.TextElement
import app.text.base.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A line drawn on an image (a banderole) that fills [maskRect]; the text fills [textRect] (the
 * banderole's middle when null). A [maskTint] other than white tints the image.
 */
class MaskedTextBlock(
  words: WordList,
  width: Float,
  attributes: TextAttributes,
  private val mask: ImageSource,
  private val maskRect: MultiRect,
  private val textRect: MultiRect?,
  private val maskTint: Int
) : TextBlock(words, width, attributes) {

  override fun createLayout(): List<TextElement> {
    size.height = maskRect.height()
    val frame = textRect?.let { MultiRect.obtain(it) } ?: MultiRect.obtain(maskRect).also {
      it.inset(maskRect.height() * 0.3f, maskRect.height() * 0.15f)
    }
    return listOf(TextElement(words.joinToString(" "), frame, attributes.font, autoScale = true))
  }

  override fun onDrawBackground(canvas: Canvas) {
    val bitmap = mask.getBitmap(maskRect.width().toInt().coerceAtLeast(1), maskRect.height().toInt().coerceAtLeast(1), true) ?: return
    val paint = Paint().apply {
      isFilterBitmap = true
      if (maskTint != Color.WHITE) colorFilter = PorterDuffColorFilter(maskTint, PorterDuff.Mode.MULTIPLY)
    }
    canvas.drawBitmap(bitmap, null, maskRect, paint)
  }
}

package app.text.base

import android.graphics.Typeface
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/** Measures texts in the font of a font asset. */
class TextLayout(private val font: FontAsset) {

  fun getTypeface(): Typeface = font.getTypeface()

  /** The advance width and the line height (ascent to descent) of [text] at the text size [size]. */
  fun measure(text: String, size: Float): MultiRect {
    val paint = TextPaint().apply {
      typeface = getTypeface()
      textSize = size
    }
    val metrics = paint.fontMetrics
    return MultiRect.obtain(0f, 0f, paint.measureText(text), metrics.descent - metrics.ascent)
  }
}

package app.text

import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/** A font that measures the texts the widgets draw with it. */
class TextLayout(val typeface: Typeface) {

  val font: Typeface
    get() = typeface

  private fun paint(size: Float) = TextPaint().apply {
    isAntiAlias = true
    typeface = this@TextLayout.typeface
    textSize = size
  }

  /**
   * The bounds of [text] at the text size [size], relative to the start of its baseline: from the
   * start (left 0) to the advance width, from the font's ascent to its descent.
   */
  fun measure(text: String, size: Float): MultiRect {
    val paint = paint(size)
    val metrics = paint.fontMetrics
    return MultiRect.obtain(0f, metrics.ascent, paint.measureText(text), metrics.descent)
  }

  /** The tight bounds of the inked pixels of [text] at [size], relative to the start of its baseline. */
  fun calculateTextBounds(text: String, size: Float): MultiRect {
    val bounds = Rect()
    paint(size).getTextBounds(text, 0, text.length, bounds)
    return MultiRect.obtain(bounds)
  }
}

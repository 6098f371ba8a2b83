package app.text.base

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/** Draws one line of text into a frame. */
object TextDrawer {

  /**
   * Draws [text] into [frame]: with [autoFill] scaled so its width fills the frame and centred in
   * its height, else at the paint's size on the frame's first line. The paint's alignment places it.
   */
  fun draw(canvas: Canvas, text: String, paint: TextPaint, frame: MultiRect, autoFill: Boolean) {
    val metrics = paint.fontMetrics
    val textWidth = paint.measureText(text)
    val scale = if (autoFill && textWidth > 0f) frame.width() / textWidth else 1f
    val x = when (paint.textAlign) {
      Paint.Align.CENTER -> frame.centerX()
      Paint.Align.RIGHT -> frame.right
      else -> frame.left
    }
    val textHeight = (metrics.descent - metrics.ascent) * scale
    val baseline = if (autoFill) frame.top + (frame.height() - textHeight) / 2f - metrics.ascent * scale else frame.top - metrics.ascent
    canvas.save()
    canvas.translate(x, baseline)
    canvas.scale(scale, scale)
    canvas.drawText(text, 0f, 0f, paint)
    canvas.restore()
  }
}

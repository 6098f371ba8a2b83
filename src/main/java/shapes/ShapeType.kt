package shapes

import android.graphics.Canvas
import android.graphics.Paint
import app.text.base.TextSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import timing.FrameTime

/**
 * The backgrounds a text design can draw around its lines: in the padding, halfway between the
 * edge and the lines ([bounds] are fractions of the width), in the text's colour.
 */
enum class ShapeType : Shape {
  /** A rectangle around the lines. */
  frame {
    override fun draw(canvas: Canvas, size: TextSize, bounds: MultiRect, color: Int, time: FrameTime) {
      canvas.drawRect(around(size, bounds), paint(size, color))
    }
  },

  /** A line above and a line below the lines. */
  lines {
    override fun draw(canvas: Canvas, size: TextSize, bounds: MultiRect, color: Int, time: FrameTime) {
      val rect = around(size, bounds)
      val paint = paint(size, color)
      canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint)
      canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint)
    }
  };

  protected fun around(size: TextSize, bounds: MultiRect): MultiRect {
    val width = size.width()
    val height = size.height()
    return MultiRect.obtain(
      bounds.left * width / 2f,
      bounds.top * width / 2f,
      (width + bounds.right * width) / 2f,
      (height + bounds.bottom * width) / 2f
    )
  }

  protected fun paint(size: TextSize, color: Int) = Paint().apply {
    isAntiAlias = true
    style = Paint.Style.STROKE
    strokeWidth = size.width() * 0.01f
    this.color = color
  }

  companion object shapes {
    fun allShapes(): Array<Shape> = arrayOf(*values())
  }
}

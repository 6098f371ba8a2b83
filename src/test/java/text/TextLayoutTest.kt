/*
 * Checks that TextLayout wraps text at a set width. It counts lines as height divided by line
 * height, then draws into a bitmap with Robolectric's native graphics to see where ink lands.
 */
package text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLayoutTest {

  private val paint = TextPaint().apply {
    isAntiAlias = true
    textSize = 40f
    color = Color.BLACK
  }

  /**
   * Returns the right edge, in pixels, of the glyph bounds of text drawn with this paint.
   */
  private fun inkRight(text: String) = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.right

  /**
   * Rounding absorbs small float error, so a height of, say, 2.02 line heights counts as 2 lines.
   */
  private fun lines(layout: TextLayout) = Math.round(layout.height / layout.lineHeight)

  @Test
  fun textWrapsAtTheGivenWidth() {
    val layout = TextLayout(paint)
    layout.setTextWithPaint("wrap this text", true, paint)
    // With no width set, the test expects the whole string on one line.
    assertEquals(1, lines(layout))

    // Four pixels beyond the ink of "wrap this" lets that pair fit on the first line and pushes
    // "text" onto the second.
    val width = inkRight("wrap this") + 4
    layout.setWidth(width)
    assertEquals(2, lines(layout))
    assertTrue(layout.width <= width)

    // Drawn: ink on both lines, none right of the width.
    val bitmap = Bitmap.createBitmap(width + 40, layout.height.toInt(), Bitmap.Config.ARGB_8888)
    layout.draw(Canvas(bitmap))
    // Returns true if any pixel in the half-open rectangle has non-zero alpha; the new bitmap
    // starts fully transparent.
    fun inkIn(left: Int, top: Int, right: Int, bottom: Int) =
      (left until right).any { x -> (top until bottom).any { y -> Color.alpha(bitmap.getPixel(x, y)) != 0 } }
    val line = layout.lineHeight.toInt()
    assertTrue(inkIn(0, 0, width, line))
    assertTrue(inkIn(0, line, width, 2 * line))
    // The scan starts at width + 1 and runs to the bitmap's edge, the 40 extra pixels added when
    // the bitmap was created.
    assertTrue(!inkIn(width + 1, 0, bitmap.width, bitmap.height))

    // Narrower than any word: one word a line, words are not split.
    layout.setWidth(inkRight("w"))
    assertEquals(3, lines(layout))
  }
}

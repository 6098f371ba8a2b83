package app.widget.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.ColorInt
import app.text.TextLayout
import kotlin.math.ceil
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A widget that shows one line of text ([generateText]) in a font and colour, with an optional
 * outline and a shadow below it. The image is the text's bounds plus [padding] on each side and
 * [margin] left and right; [markerOffset] adds room at the bottom.
 */
abstract class BaseTextWidget(
  context: Context?,
  @ColorInt color: Int,
  font: FontFamily,
  @ColorInt outlineColor: Int = Color.TRANSPARENT,
  @ColorInt shadowColor: Int = Color.TRANSPARENT
) : BaseWidget(context) {

  private val textFont = font
  private val textColor = color
  private val textOutlineColor = outlineColor
  private val textShadowColor = shadowColor

  /** The text size. */
  open val baseSize: Float = 200f

  open val padding: Float = 0f

  open val margin: Float = 0f

  open val markerOffset: Float = 0f

  val drawableFont: TextLayout by lazy { getDrawableFont(textFont) }

  val text: String by lazy { generateText() }

  /** The font and size of the text, without colour. */
  val basePaint: TextPaint by lazy {
    TextPaint().apply {
      isAntiAlias = true
      typeface = drawableFont.typeface
      textSize = baseSize
      textAlign = Paint.Align.LEFT
    }
  }

  val textPaint: TextPaint by lazy { TextPaint(basePaint).apply { this.color = textColor } }

  private val outlinePaint: TextPaint by lazy {
    TextPaint(basePaint).apply {
      this.color = textOutlineColor
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeWidth = baseSize / 12f
    }
  }

  private val shadowPaint: TextPaint by lazy { TextPaint(basePaint).apply { this.color = textShadowColor } }

  private val shadowOffset: Float
    get() = baseSize / 20f

  protected val textBounds: MultiRect by lazy { drawableFont.measure(text, baseSize) }

  abstract fun generateText(): String

  override fun calculateSize(): ImageSize {
    val extra = outlineWidth() + shadowOffset
    return ImageSize(
      ceil(textBounds.width() + 2 * (padding + margin + extra)).toInt().coerceAtLeast(1),
      ceil(textBounds.height() + 2 * (padding + extra) + markerOffset).toInt().coerceAtLeast(1)
    )
  }

  private fun outlineWidth() = if (Color.alpha(textOutlineColor) == 0) 0f else outlinePaint.strokeWidth

  open fun drawBackground(canvas: Canvas) {}

  override fun draw(canvas: Canvas) {
    drawBackground(canvas)
    val extra = outlineWidth() + shadowOffset
    val x = padding + margin + extra - textBounds.left
    val y = padding + extra - textBounds.top
    if (Color.alpha(textShadowColor) != 0) {
      canvas.drawText(text, x + shadowOffset, y + shadowOffset, shadowPaint)
    }
    if (Color.alpha(textOutlineColor) != 0) {
      canvas.drawText(text, x, y, outlinePaint)
    }
    canvas.drawText(text, x, y, textPaint)
  }
}

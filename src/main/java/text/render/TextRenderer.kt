package text.render

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import timing.FrameTime
import textlayout.TextLayout
import app.text.base.TextSize
import extension.TextLineExtension
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * Renders text with a set [ly.img.android.pesdk.backend.text_design.layout.TextDesign].
 */
class TextRenderer(private val stateHandler: StateHandler) {

  private var layout: TextLayout? = null
  private var time: Long = 0

  val paint: Paint by lazy {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
      style = Paint.Style.FILL
    }
  }

  val aspectRatio: Float
    get() = layout?.size()?.run { this.width() / this.height() }
        ?: throw RuntimeException("generate layout first")

  /**
   * Creates the layout (positions of lines and pieces) of the given text.
   * You must call [draw] later. Changes made after [generateLayout]
   * does not affect the final render until the next [generateLayout] call.
   *
   * @param layout the layout describes the background and exact text position.
   * @param text The text you want to put inside the [layout]
   * @param time time of the frame
   */
  fun generateLayout(layout: TextDesign, text: String, time: Long) {
    this.time = time
    layout.bindStateHandler(stateHandler)
    layout.notifyObservers(time)
    this.layout = layout.layout(text, 1000f)
  }

  /**
   * Draws the result of the last [generateLayout] call into the defined [Canvas]
   *
   * Make sure that the canvas represents the same orientation, the same aspect ratio and has the
   * same center point as the last [generateLayout] call.
   *
   * @param canvas canvas with defined dimension and center point
   * @param width the width of the drawable text layout area
   * @param color a color with full RGB and full alpha
   * @param transparent if set to true, then the text result is drawn with alpha value == 0 and
   *                    stamped out with [color] on the canvas. Some texts may contain customized
   *                    colors.
   */
  fun draw(canvas: Canvas, width: Float, color: Int, transparent: Boolean) {
    val scale = width / 1000f
    val aspectRatio = aspectRatio
    val layout = this.layout ?: throw RuntimeException("generate layout first")

    val canvasWidth = Math.round(width).toFloat()
    val canvasHeight = Math.round(canvasWidth / aspectRatio).toFloat()

    val drawAreaRect = MultiRect.obtain()
    drawAreaRect.setTop(layout.bounds().top)
    drawAreaRect.setLeft(layout.bounds().left)
    drawAreaRect.setBottom(layout.bounds().bottom)
    drawAreaRect.setRight(layout.bounds().right)

    val drawAreaRectScaledUp = drawAreaRect.also { it.scale(1000f) }
    val blockSpacing = layout.spacing() * 1000f
    var lineHeight = drawAreaRectScaledUp.top

    canvas.save()
    try {
      layout.background()?.draw(canvas, TextSize(canvasWidth, canvasHeight), layout.bounds(),
          if (transparent) Color.WHITE else color,
          FrameTime(time))

      canvas.scale(scale, scale)
      val m = TransformMatrix.obtain()
      for (lineBlock in layout.lines()) {
        canvas.save()
        m.reset()
        m.postTranslate(
            drawAreaRectScaledUp.left,
            lineHeight)
        m.postSkew(0f, lineBlock.skewY())

        canvas.concat(m)
        lineBlock.style().setPrimaryColor(if (transparent) Color.WHITE else color)
        lineBlock.style().setSecondaryColor(if (transparent) Color.WHITE else color)

        if (lineBlock is TextLineExtension) {
          lineBlock.setTintColor(if (transparent) Color.WHITE else color)
          lineBlock.setTransparent(transparent)
        }

        lineBlock.drawBackground(canvas)
        lineBlock.drawContent(canvas)
        lineBlock.drawOverlay(canvas)
        canvas.restore()
        lineHeight += lineBlock.size().height() + blockSpacing
      }
      m.recycle()
    } finally {
      canvas.restore()
    }

    if (transparent) {
      MultiRect.obtain(-1f, -1f, canvasWidth + 1, canvasHeight + 1).let { scaledUp ->
        paint.apply {
          xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
          this.color = color
          canvas.drawRect(scaledUp, this)
        }
        scaledUp.recycle()
      }
    }
  }

  fun hasLayout() = layout != null

  companion object
}

package decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.TextElement
import app.text.base.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import resources.R

/**
 * A block of a text design without words: the image [source], [height] high, in the line's
 * accent colour. With [keepAspect] the image keeps its aspect ratio and is centred in the block,
 * else it fills it.
 */
class ImageBlock @JvmOverloads constructor(
  width: Float,
  private val height: Float,
  private val source: ImageSource,
  private val keepAspect: Boolean = false
) : TextBlock(WordList(), width, TextAttributes(FontAsset.SYSTEM_FONT)) {

  override fun createLayout(): List<TextElement> {
    size.height = height
    return emptyList()
  }

  override fun onDrawBackground(canvas: Canvas) {
    drawImage(canvas, source, RectF(0f, 0f, size.width, height), keepAspect, attributes.accentColor)
  }

  companion object {
    /** The decorations of the top and bottom rows of a text. */
    @JvmField val FIRST_ROW_DECORATION: ImageSource = ImageSource.create(R.drawable.imgly_text_design_row_decoration_1)
    @JvmField val SECOND_ROW_DECORATION: ImageSource = ImageSource.create(R.drawable.imgly_text_design_row_decoration_2)
    @JvmField val THIRD_ROW_DECORATION: ImageSource = ImageSource.create(R.drawable.imgly_text_design_row_decoration_3)
    @JvmField val FOURTH_ROW_DECORATION: ImageSource = ImageSource.create(R.drawable.imgly_text_design_row_decoration_4)

    /** The images above a celebrating text. */
    @JvmField val firstSource: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_1)
    @JvmField val secondSource: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_2)
    @JvmField val thirdSource: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_3)

    /** Draws [source] into [rect] (centred in it with its own aspect ratio when [keepAspect]), tinted [color]. */
    internal fun drawImage(canvas: Canvas, source: ImageSource, rect: RectF, keepAspect: Boolean, color: Int) {
      if (rect.width() < 1f || rect.height() < 1f) return
      val bitmap = source.getBitmap(rect.width().toInt(), rect.height().toInt(), true) ?: return
      val target = RectF(rect)
      if (keepAspect) {
        val scale = minOf(rect.width() / bitmap.width, rect.height() / bitmap.height)
        val width = bitmap.width * scale
        val height = bitmap.height * scale
        target.set(rect.centerX() - width / 2f, rect.centerY() - height / 2f, rect.centerX() + width / 2f, rect.centerY() + height / 2f)
      }
      val paint = Paint().apply {
        isFilterBitmap = true
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
      }
      canvas.drawBitmap(bitmap, null, target, paint)
    }
  }
}

package support

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import app.license.AppContextHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapUtils

fun Bitmap.toNinePatch(capInsets: Rect): NinePatchDrawable {
    val buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder())
    buffer.put(1.toByte())
    buffer.put(2.toByte())
    buffer.put(2.toByte())
    buffer.put(9.toByte())
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(0)
    buffer.putInt(capInsets.left)
    buffer.putInt(this.width - capInsets.right)
    buffer.putInt(capInsets.top)
    buffer.putInt(this.height - capInsets.bottom)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    buffer.putInt(1)
    return NinePatchDrawable(AppContextHolder.getResources(), NinePatch(this, buffer.array(), null))
  }

/**
 * Draws the Image on the Canvas.
 *
 * @param image The image to draw
 * @param destination The destination rectangle where the image should get draw to
 * @param paint The paint that should set on the image
 * @param mode The draw mode to use to draw src on the canvas.
 */
fun Canvas.drawImage(image: ImageSource, destination: MultiRect, paint: Paint, mode: ImageDrawMode, capInsets: Rect? = null) {
  var destRect = destination

  when (mode) {
    ImageDrawMode.FIT -> {
    }
    ImageDrawMode.CENTER -> {
      destRect = MultiRect.obtainFitInside(image.getSize().width.toDouble(), image.getSize().height.toDouble(), destination.width().toDouble(), destination.height().toDouble())
        .centerAt(destination.centerX(), destination.centerY())
    }
  }

  val bitmap = image.getBitmap(
    destRect.width().roundToInt(),
    destRect.height().roundToInt(),
    false
  ) ?: BitmapUtils.placeholder

  if (capInsets != null && !capInsets.isZeroRect) {
    val ninePatchDrawable = bitmap.toNinePatch(capInsets)
    ninePatchDrawable.setBounds(
      destRect.left.roundToInt(),
      destRect.top.roundToInt(),
      destRect.right.roundToInt(),
      destRect.bottom.roundToInt())

      ninePatchDrawable.paint.set(paint)
      ninePatchDrawable.paint.isAntiAlias = false
      ninePatchDrawable.draw(this)
  } else {
    drawBitmap(
      bitmap,
      null,
      destRect,
      paint
    )
  }

  // The shared fallback bitmap must stay usable
  if (bitmap !== BitmapUtils.placeholder) {
    bitmap.recycle()
  }


  if (mode != ImageDrawMode.FIT) {
    destRect.recycle()
  }
}

val Rect.isZeroRect: Boolean
  get() = 0 == top && 0 == left && 0 == right && 0 == bottom

/**
 * Applies a tint to the image.
 * @param color The tint as color int
 */
fun Paint.applyTint(color: Int) {
  colorFilter = ColorMatrixColorFilter(
    floatArrayOf(
      0f,
      0f,
      0f,
      0f,
      Color.red(color).toFloat(),
      0f,
      0f,
      0f,
      0f,
      Color.green(color).toFloat(),
      0f,
      0f,
      0f,
      0f,
      Color.blue(color).toFloat(),
      0f,
      0f,
      0f,
      Color.alpha(color).toFloat() / 255f,
      0f
    )
  )
}

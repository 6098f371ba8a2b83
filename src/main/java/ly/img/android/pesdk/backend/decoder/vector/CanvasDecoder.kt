package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log
import androidx.annotation.Keep
import app.license.ApplicationHolder
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.DebugInfo
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This class allow you to draw a custom canvas, in desired size, with more flexibility.
 *
 * @param context The android context to bind this image source to a specific context
 * @param drawClass The class that performs all drawings for this source.
 * @param metadata A map containing parameter for the drawer class
 */
@Keep
open class CanvasDecoder(
  context: Context,
  private var drawClass: Class<out CanvasDecoderDrawable>,
  private var metadata: Map<String, String>? = null) : Decoder() {

  /**
   * Holds the context weakly, so a cached decoder never keeps an Activity alive; the draw class
   * may then receive a null context.
   */
  private val contextValue: WeakReference<Context>

  // Shows a hint instead of the image when the drawClass can't be instantiated
  private val brokenDrawable: CanvasDecoderDrawable = object : CanvasDecoderDrawable(context) {
    // Fixed 1024x1024, matching the hardcoded coordinates used in draw below.
    override fun calculateSize(): ImageSize {
      return ImageSize(1024, 1024)
    }

    override fun draw(canvas: Canvas) {
      val paint = TextPaint()
      paint.color = Color.BLACK
      paint.textSize = 100f
      paint.textAlign = Paint.Align.CENTER
      canvas.drawRect(0f, 0f, 1024f, 1024f, paint)
      paint.color = Color.WHITE
      val fontMetrics = paint.fontMetrics
      val height = fontMetrics.bottom - fontMetrics.top
      // Starts one and a half line heights above the centre, so the three lines sit roughly
      // centred vertically around 512.
      var offset = 512f
      offset -= 1.5f * height
      canvas.drawText("Can't create Class", 512f, offset, paint)
      offset += height
      canvas.drawText("this could be a", 512f, offset, paint)
      offset += height
      canvas.drawText("Proguard/R8 Issue", 512f, offset, paint)
    }
  }

  /**
   * Tries constructors in order: (Context, Map), then (Context), then no arguments. Any other
   * exception during the first two attempts falls back to brokenDrawable.
   */
  private val drawInstance = ResettableLazy<CanvasDecoderDrawable> {
    try {
      try {
        return@ResettableLazy drawClass.getConstructor(Context::class.java, Map::class.java)
          .newInstance(contextValue.get(), metadata)
      } catch (e: NoSuchMethodException) {
        try {
          return@ResettableLazy drawClass.getConstructor(Context::class.java)
            .newInstance(contextValue.get())
        } catch (e: NoSuchMethodException) {
          // Fall back to the constructor without parameters below
        }
      }
    } catch (e: Exception) {
      Log.e("FATAL EXCEPTION", "Can't create CanvasDecoder.Drawable instance, because", e)
      return@ResettableLazy brokenDrawable
    }
    // Reached only when neither the (Context, Map) nor the (Context) constructor exists.
    try {
      drawClass.newInstance()
    } catch (e: InstantiationException) {
      Log.e("FATAL EXCEPTION", "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), e)
      brokenDrawable
    }
  }

  /**
   * Drops the cached drawer so the next access constructs a new one, then clears the cached size
   * so it is recomputed from that drawer.
   */
  open fun invalidate() {
    drawInstance.reset()
    invalidateSize()
  }

  /**
   * @see Decoder.getDrawable
   */
  override fun getDrawable(): Drawable {
    Log.w("IMGLY", "getDrawable is not implemented for CanvasDecoder.")
    return BitmapDrawable(ApplicationHolder.getAppResources(), BitmapUtils.createEmptyBitmap())
  }

  /**
   * @see Decoder.decodeSize
   */
  override fun decodeSize(): ImageSize = if (ThreadUtils.isMainThread()) {
    // We are in Main thread
    // The drawable need maybe time to load so we create a job to wait for size not in ui thread
    Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed\n" + DebugInfo.getStackTraceString())
    // The size must come from a worker thread, because building the drawer may be slow. The main
    // thread blocks until the worker posts its result, and any failure yields ImageSize.EMPTY.
    try {
      val mainJob = ThreadUtils.MainThreadJob()
      mainJob.prepare()

      // Worker to get Drawable
      thread {
        var result: ImageSize
        result = drawInstance.value?.size ?: ImageSize.EMPTY
        mainJob.setResult(result)
      }

      // Wait for the result of the worker
      mainJob.await() as ImageSize
    } catch (e: Exception) {
      e.printStackTrace()
      ImageSize.EMPTY
    }
  } else {
    // We are not in Main thread so just load the drawable.
    drawInstance.value?.size ?: ImageSize.EMPTY
  }

  /**
   * This function will draw the full image as a Bitmap, scaled down to fit the given size.
   *
   * @see Decoder.getBitmap
   */
  override fun getBitmap(width: Int, height: Int,
                         previewMode: Boolean, state: DrawableState?): Bitmap? {
    // Draws the whole image, scaled so it fits the requested width and height.
    return drawAsBitmap(null, calculateExactSample(width, height, canUpscale = true))
  }

  /**
   * With a region, the bitmap covers only that area: the canvas is shifted so the region's
   * top-left corner lands at the origin. Each dimension is kept at least 1 pixel, so
   * Bitmap.createBitmap never receives zero. For example, a 1000x500 image with sample 4 gives a
   * 250x125 bitmap.
   */
  private fun drawAsBitmap(bitmapRegion: MultiRect?, sample: Float): Bitmap? {
    val result: Bitmap
    val canvas: Canvas

    if (bitmapRegion != null) {
      result = Bitmap.createBitmap(
        (bitmapRegion.width() / sample).roundToInt().coerceAtLeast(1),
        (bitmapRegion.height() / sample).roundToInt().coerceAtLeast(1),
        Bitmap.Config.ARGB_8888)
      canvas = Canvas(result)
      canvas.translate(-bitmapRegion.left / sample, -bitmapRegion.top / sample)
    } else {
      result = Bitmap.createBitmap(
        (this.size.width / sample).roundToInt().coerceAtLeast(1),
        (this.size.height / sample).roundToInt().coerceAtLeast(1),
        Bitmap.Config.ARGB_8888)
      canvas = Canvas(result)
    }
    // scale down
    canvas.save()
    val scale = 1f / sample
    try {
      // The scale is applied after the translate, so the region offset is converted from image
      // units to output units above.
      canvas.scale(scale, scale)
      drawInstance.value?.draw(canvas)
    } finally {
      // restore canvas
      canvas.restore()
    }
    // Detaches the bitmap from the canvas, so only the returned bitmap refers to it.
    canvas.setBitmap(null)
    return result
  }

  protected fun calculateImageSlice(bounds: RectF, region: RectF): MultiRect {
    // Converts view-space coordinates into image pixels. For example, 512-wide bounds on a
    // 1024-wide image give a sample of 2, so a region offset of 10 becomes 20.
    val boundsSample = calculateExactSample(bounds.width(), bounds.height(), canUpscale = true)

    // Move the region into the bounds and scale it to the image size
    val realImageSlice = MultiRect.obtain(region)
    realImageSlice.offset(-bounds.left, -bounds.top)
    realImageSlice.scale(boundsSample)
    return realImageSlice
  }

  /**
   * This function will draw a part of the image as a Bitmap.
   *
   * @see Decoder.getBitmap
   */
  override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
    val realImageSlice = calculateImageSlice(bounds, region)
    val bitmap = drawAsBitmap(realImageSlice, calculateExactSample(bounds.width(), bounds.height(), canUpscale = true))
    // The slice comes from MultiRect.obtain, so it is returned to the pool after drawing.
    realImageSlice.recycle()
    return bitmap
  }

  /**
   * This function will draw a slice of the image as a Bitmap, scaled down by the given sample size.
   *
   * @see Decoder.getBitmap
   */
  override fun getBitmap(slice: MultiRect, scale: Int) = drawAsBitmap(slice, scale.toFloat())

  override fun isVector() = true

  companion object {
    private val density = ApplicationHolder.getAppResources().displayMetrics.density
    // Cache size in pixels, dependent on the screen density
    private val maxCacheSize = ceil((16384 * density).toDouble() * density).toInt()
  }


  init {
    contextValue = WeakReference(context)
  }
}

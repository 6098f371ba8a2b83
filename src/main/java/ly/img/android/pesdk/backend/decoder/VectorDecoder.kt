/*
 * Turns each bitmap request into one draw at a computed size, optionally clipped to a region in
 * that size's coordinates. Vector images are therefore drawn at the target size and may come out
 * larger than their native size.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState

/** A decoder of drawn images (XML drawables): they are drawn at the size asked for. */
abstract class VectorDecoder : Decoder {

  constructor() : super()
  constructor(resources: Resources?, resourceId: Int) : super(resources, resourceId)
  constructor(resources: Resources?, uri: Uri) : super(resources, uri)

  /**
   * Draws the image at [width]x[height]; with a [decodeRegion] (in those coordinates) only that part
   * goes into the bitmap.
   */
  protected abstract fun decodeAsBitmap(width: Int, height: Int, decodeRegion: RectF?, state: DrawableState?): Bitmap?

  override fun isVector() = true

  override fun getBitmap(width: Int, height: Int, previewMode: Boolean, state: DrawableState?): Bitmap? {
    // canUpscale lets the sample fall below 1: a 100x50 image asked at 400x400 gets a sample of
    // 0.25 and is drawn at 400x200.
    val sample = calculateExactSample(width, height, canUpscale = true)
        return decodeAsBitmap(
      (size.width / sample).roundToInt().coerceAtLeast(1),
      (size.height / sample).roundToInt().coerceAtLeast(1),
      null,
      state
    )
  }

  override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
    // A copy, so the caller's region is left unmoved.
    val part = RectF(region)
    part.offset(-bounds.left, -bounds.top)
    return decodeAsBitmap(bounds.width().roundToInt().coerceAtLeast(1), bounds.height().roundToInt().coerceAtLeast(1), part, null)
  }

  override fun getBitmap(slice: MultiRect, scale: Int): Bitmap? {
        // The slice is in native pixels; dividing by scale moves it into the coordinates of the
        // image drawn at native size over scale, so a left of 200 at scale 4 gives 50.
        val part = RectF(slice.left / scale, slice.top / scale, slice.right / scale, slice.bottom / scale)
    return decodeAsBitmap(
      (size.width / scale.toFloat()).roundToInt().coerceAtLeast(1),
      (size.height / scale.toFloat()).roundToInt().coerceAtLeast(1),
      part,
      null
    )
  }
}

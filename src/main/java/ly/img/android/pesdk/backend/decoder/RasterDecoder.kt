/*
 * Reduces the three bitmap requests of Decoder to one call of decodeAsBitmap, giving it a
 * power-of-two sample and, for parts, a slice in image pixels. Fitting to an exact size is done
 * here afterwards.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState

/** A decoder of pixel images: it decodes the whole image or a part of it at a power-of-two sample. */
abstract class RasterDecoder : Decoder {

  constructor() : super()
  constructor(resources: Resources?, resourceId: Int) : super(resources, resourceId)
  constructor(resources: Resources?, uri: Uri) : super(resources, uri)

  /** Decodes [predictedBounds] (in image pixels; null for the whole image) with the sample [scale]. */
  abstract fun decodeAsBitmap(predictedBounds: MultiRect?, scale: Int): Bitmap?

  override fun getBitmap(width: Int, height: Int, previewMode: Boolean, state: DrawableState?): Bitmap? {
    // For example, 3000x2000 into 1000x1000 gives an exact sample of 3, a power-of-two sample of
    // 2, and a decoded size of 1500x1000.
    val decoded = decodeAsBitmap(null, calculateInSampleSize(width, height)) ?: return null
    if (previewMode) return decoded
    // Continuing the example, fit is 1/1.5, giving 1000x667; a fit at or above 1 means no
    // upscaling.
    val fit = 1f / maxOf(decoded.width / width.toFloat(), decoded.height / height.toFloat())
    if (fit >= 1f) return decoded
    val scaled = Bitmap.createScaledBitmap(
      decoded,
      (decoded.width * fit).roundToInt().coerceAtLeast(1),
      (decoded.height * fit).roundToInt().coerceAtLeast(1),
      true
    )
    // createScaledBitmap may return its input unchanged, and that bitmap must not be recycled.
    if (scaled != decoded) decoded.recycle()
    return scaled
  }

  override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
    val slice = imageSliceOf(bounds, region)
    // Clamped at 1, unlike the slice mapping, so zooming in decodes at full resolution.
    val sample = calculateExactSample(bounds.width(), bounds.height())
    var inSample = 1
    while (inSample * 2 <= sample) inSample *= 2
    return try {
      decodeAsBitmap(slice, inSample)
    } finally {
      // The pooled slice is given back even when decoding throws.
      slice.recycle()
    }
  }

  override fun getBitmap(slice: MultiRect, scale: Int): Bitmap? = decodeAsBitmap(slice, scale)
}

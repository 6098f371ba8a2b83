/*
 * Presents an audio file's embedded cover as a raster image. The cover bitmap is fetched once and
 * shared by the size, drawable and bitmap requests. Bitmap requests get a scaled or copied bitmap,
 * which is then cropped.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/** Decodes the cover picture of an audio file (empty when it has none). */
class AudioCoverDecoder(resources: Resources, private val audioSource: AudioSource) : RasterDecoder(resources, 0) {

  /**
   * Null when the audio has no cover; the size is then empty and every bitmap request returns
   * null.
   */
  private val cover: Bitmap? by lazy { audioSource.fetchMetadata().cover }

  override fun decodeSize(): ImageSize = cover?.let { ImageSize(it.width, it.height) } ?: ImageSize.EMPTY

  override fun decodeAsBitmap(predictedBounds: MultiRect?, scale: Int): Bitmap? {
    val bitmap = cover ?: return null
    val full = if (scale > 1) {
      // coerceAtLeast keeps at least one pixel; for example, a height of 3 at scale 4 stays 1.
      Bitmap.createScaledBitmap(bitmap, (bitmap.width / scale).coerceAtLeast(1), (bitmap.height / scale).coerceAtLeast(1), true)
    } else bitmap.copy(Bitmap.Config.ARGB_8888, false)
    return fallbackCrop(full, predictedBounds, scale)
  }

  override fun getDrawable(): Drawable =
    cover?.let { BitmapDrawable(getResources(), it) } ?: ColorDrawable(Color.TRANSPARENT)
}

/*
 * Keeps the ordinary decoder path usable for a source with no content. Nothing is ever read from
 * the resource id, and each bitmap request returns null, which callers must handle like a failed
 * decode.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState

/** The decoder of an image source without content: empty size, a transparent drawable, no bitmap. */
class NullDecoder(resources: Resources?, resourceId: Int) : Decoder(resources, resourceId) {
  /**
   * An empty size makes calculateExactSample return 1 for any target.
   */
  override fun decodeSize(): ImageSize = ImageSize.EMPTY
  override fun getDrawable(): Drawable = ColorDrawable(Color.TRANSPARENT)
  override fun getBitmap(width: Int, height: Int, previewMode: Boolean, state: DrawableState?): Bitmap? = null
  override fun getBitmap(bounds: RectF, region: RectF): Bitmap? = null
  override fun getBitmap(slice: MultiRect, scale: Int): Bitmap? = null
}

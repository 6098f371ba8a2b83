/*
 * Wraps one fixed bitmap as a function that returns it on every call.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap

internal class BitmapSupplier(
    private val bitmap: Bitmap
) : () -> Bitmap {
  override fun invoke(): Bitmap = bitmap
}

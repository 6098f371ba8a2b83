/*
 * Adapts a ShortArray frame callback so it accepts untyped data, casting each payload before
 * passing it on.
 */
package ly.img.android.pesdk.backend.decoder.audio

import ly.img.android.pesdk.backend.decoder.BufferInfo

internal class ShortDataFrameCallback(private val onFrameReached: BufferCallback<ShortArray>) : BufferCallback<Any> {
  /**
   * A payload that is not a ShortArray throws ClassCastException.
   */
  override fun invoke(info: BufferInfo, rawData: Any) = onFrameReached(info, rawData as ShortArray)
}

/*
 * Adapts a ByteArray frame callback so it accepts untyped data, casting each payload before
 * passing it on with its BufferInfo.
 */
package ly.img.android.pesdk.backend.decoder.audio

import ly.img.android.pesdk.backend.decoder.BufferInfo

internal class RawDataFrameCallback(private val onFrameReached: BufferCallback<ByteArray>) : BufferCallback<Any> {
  /**
   * A payload that is not a ByteArray throws ClassCastException.
   */
  override fun invoke(info: BufferInfo, rawData: Any) = onFrameReached(info, rawData as ByteArray)
}

/*
 * A ByteArray frame callback that ignores every frame and its BufferInfo.
 */
package ly.img.android.pesdk.backend.decoder.audio

import ly.img.android.pesdk.backend.decoder.BufferInfo

internal object SeekToFrameIgnorer : BufferCallback<ByteArray> {
  override fun invoke(info: BufferInfo, data: ByteArray) {}
}

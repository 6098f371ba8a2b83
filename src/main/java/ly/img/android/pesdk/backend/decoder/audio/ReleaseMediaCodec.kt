/*
 * Shuts down a MediaCodec by stopping it and then releasing it, printing any exception instead of
 * throwing it.
 */
package ly.img.android.pesdk.backend.decoder.audio

import android.media.MediaCodec

internal object ReleaseMediaCodec : (MediaCodec) -> Unit {
  override fun invoke(decoder: MediaCodec) {
    try {
      decoder.stop()
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // A separate try block lets release still run when stop fails.
    try {
      decoder.release()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}

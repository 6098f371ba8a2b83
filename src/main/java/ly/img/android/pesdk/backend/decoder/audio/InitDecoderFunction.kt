/*
 * Wraps NativeAudioDecoder.initDecoder as a no-argument function that returns the MediaCodec it
 * creates.
 */
package ly.img.android.pesdk.backend.decoder.audio

import android.media.MediaCodec

internal class InitDecoderFunction(
  private val decoder: NativeAudioDecoder
) : () -> MediaCodec {
  override fun invoke(): MediaCodec {
    return decoder.initDecoder()
  }
}

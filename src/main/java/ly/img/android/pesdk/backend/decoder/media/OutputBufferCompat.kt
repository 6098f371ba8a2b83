/*
 * Looks up a MediaCodec's output buffers by index; it is built from a codec or from a
 * CodecWrapper's codec.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import audio.CodecWrapper
import java.nio.ByteBuffer

class OutputBufferCompat(private val decoder: MediaCodec) {
  constructor(audioCodec: CodecWrapper) : this(audioCodec.getCodec())


  /**
   * The index goes straight to the codec with no negative check, unlike InputBufferCompat.
   */
  operator fun get(index: Int): ByteBuffer? {
    return decoder.getOutputBuffer(index)
  }
}

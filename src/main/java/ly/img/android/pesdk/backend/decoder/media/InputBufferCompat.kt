/*
 * Looks up a MediaCodec's input buffers by index; it is built from a codec or from a
 * CodecWrapper's codec, and currentDecoder can be replaced later.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import audio.CodecWrapper
import java.nio.ByteBuffer

class InputBufferCompat(var currentDecoder: MediaCodec) {
  constructor(audioCodec: CodecWrapper) : this(audioCodec.getCodec())

  operator fun get(index: Int): ByteBuffer? {
    // A negative index returns null without calling the codec.
    return if (index >= 0) {
      currentDecoder.getInputBuffer(index)
    } else {
      null
    }
  }
}

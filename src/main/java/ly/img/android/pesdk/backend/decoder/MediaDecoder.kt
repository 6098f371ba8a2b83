package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * A decoder that reads the samples of one track and hands on its decoded data.
 */
interface MediaDecoder {

  /** The format of the decoded stream. */
  fun streamingFormat(): MediaFormat

  /** Reads the next encoded sample of the track into [buffer] and describes it in [info]. */
  fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

  /** A buffer large enough for one encoded sample. */
  fun createSampleBuffer(): ByteBuffer

  /**
   * Decodes the next data and hands it to [onFrameReached].
   *
   * @return true if there is still data to decode.
   */
  fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean
}

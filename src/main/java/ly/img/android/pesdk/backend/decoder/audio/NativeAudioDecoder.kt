package ly.img.android.pesdk.backend.decoder.audio

import lifecycle.Releasable
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.utils.DurationConverter
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.convert

/**
 * Reads raw PCM audio of an [AudioSource] with the platform audio decoder “MediaCodec”.
 *
 * Resources are not released automatically, you need to call `release()`.
 */
open class NativeAudioDecoder constructor(var source: AudioSource) : MediaDecoder, Releasable {

  private var isReleased = false

  /**
   * The codec is created on first access to value. Reset releases it.
   */
  private val decoderReference = ResettableLazy(destroy = ReleaseMediaCodec, initializer = { initDecoder() })
  private var bufferInfo = MediaCodec.BufferInfo()
  private var inputAvailable = true
  private var outputAvailable = true
  private var extractor: MediaExtractor = (source.createMediaExtractor()
      ?: throw InvalidAudioSource())

  /**
   * AudioStream format information
   */
  private var currentFormat: AudioSource.FormatInfo = source.fetchFormatInfo()
      ?: run { extractor.release(); throw InvalidAudioSource() }

  /**
   * Map to store extractor timestamps to decoder samples.
   * We store for each timestamp the total samples decoded.
   */
  var timeToSampleMap: MutableMap<Long, Long> = LinkedHashMap()

  /**
   * counts the current decoded samples
   */
  var samplesCount = -1L

  /**
   * Has the audio stream format become available we mark this true.
   */
  @Volatile
  var streamFormatAvailable: Boolean = false

  /**
   * If the decoder supports the format and has previous decoded the source successfully.
   */
  var supportStatus: DecoderSupportStatus

  init {
    supportStatus = if (source.isValidMediaFile()) {
      DecoderSupportStatus.UNKNOWN
    } else {
      DecoderSupportStatus.CONTAINER_UNSUPPORTED
    }
  }

  val format: AudioSource.FormatInfo
    get() = currentFormat

  protected fun finalize() {
    if (isReleased.not()) {
      // Leak of resources. You need to call release()
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
    }
  }

  /**
   * release the [MediaDecoder]
   */
  override fun release() {
    // A second call does nothing.
    if (isReleased.not()) {
      isReleased = true

      // The decoder is released before the extractor that feeds it.
      decoderReference.reset()
      extractor.release()
    }
  }

  private fun getDecoder(): MediaCodec {
    val decoder: MediaCodec
    var created: MediaCodec? = null
    try {
      decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
      created = decoder
      decoder.configure(currentFormat.native, null, null, 0)
      // The status is set only after configure succeeds. A failure marks the codec unsupported and
      // rethrows.
      supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
    } catch (exception: Exception) {
      supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
      created?.release()
      throw exception
    }

    return decoder
  }

  internal fun initDecoder(): MediaCodec {
    val decoder = getDecoder()
    decoder.start()
    // A new decoder starts with input enabled again.
    inputAvailable = true
    outputAvailable = true
    return decoder
  }

  fun seekTo(timeUs: Long, seekMode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
    if (!streamFormatAvailable) {
      // Data has to be read before the stream format becomes available
      var i = 30
      // Up to 30 pulls are tried. The extractor seek below discards whatever these reads consumed.
      while (!streamFormatAvailable && i-- > 0) {
        pullNextRawData { _, _ -> Unit }
      }
    }

    extractor.seekTo(timeUs, seekMode)
    samplesCount = -1L
    try {
      // This does not create a decoder if none exists yet. A failing flush is logged and does not
      // stop the seek.
      decoderReference.valueOrNull()?.flush()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // After a seek, pulling works again even when the end of input had been reached.
    inputAvailable = true
    outputAvailable = true
  }

  /**
   * return the MediaFormat of the audio stream
   */
  override fun streamingFormat(): MediaFormat {
    if (!streamFormatAvailable) {
      var i = 30
      // Data has to be read before the stream format becomes available
      while (!streamFormatAvailable && i-- > 0) {
        pullNextRawData { _, _ -> Unit }
      }

      // Reading to find the format moved the stream forward, so it is rewound to the start.
      seekTo(0)
    }

    return currentFormat.native
  }

  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val sampleSize = extractor.readSampleData(buffer, 0)

    // A negative size marks the end, so the size is clamped to zero and the end flag is added.
    info.size = sampleSize.coerceAtLeast(0)
    info.flags = extractor.sampleFlags
    if (sampleSize < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0

    extractor.advance()
  }

  val bufferSize: Int
    get() = currentFormat.bufferSize

  override fun createSampleBuffer(): ByteBuffer {
    return ByteBuffer.allocate(currentFormat.bufferSize)
  }

  /**
   * Pulls the next PCM raw samples of the audio source from stream.
   *
   * @param onFrameReached callback to parse the audio stream
   *
   * @return true if there is still some data to decode.
   *
   * @see [pullNextSampleData]
   */
  override fun pullNextRawData(
    onFrameReached: (info: BufferInfo, audioByteArray: ByteArray) -> Unit
  ): Boolean {
    // With rawBytes set to true, the payload is always a ByteArray.
    return pullNextRawData(rawBytes = true, onFrameReached = { info, data -> onFrameReached(info, data as ByteArray) })
  }

  /**
   * Pulls the next PCM raw samples of the audio source from stream.
   * You may optional have specify [minTimeUs] with a time in microseconds where it should start
   * return the samples. For performance reason there is also [maxTimeUs] to specify the end time.
   *
   * [samples] is reused if its size matches the decoded data, which avoids memory allocations.
   *
   * @param onFrameReached callback to parse the audio stream
   *
   * @return true if there is still some data to decode.
   *
   * @see [pullNextSampleData]
   */
  fun pullNextShortData(
    minTimeUs: Long = -1L,
    maxTimeUs: Long = -1L,
    samples: ShortArray? = null,
    onFrameReached: (BufferInfo, ShortArray) -> Unit
  ): Boolean {
    // With rawBytes set to false, the payload is always a ShortArray.
    return pullNextRawData(minTimeUs, maxTimeUs, samples, false, { info, data -> onFrameReached(info, data as ShortArray) })
  }

  /**
   * Pulls the next audio raw samples of the audio source from stream.
   * You may optional have specify [minTimeUs] with a time in microseconds where it should start
   * return the samples. For performance reason there is also [maxTimeUs] to specify the end time.
   *
   * @param onFrameReached callback to parse the audio stream
   *
   * @return true if there is still some data to decode.
   *
   * @see [pullNextShortData]
   */
  fun pullNextRawData(
    minTimeUs: Long = -1L,
    maxTimeUs: Long = -1L,
    samples: Any? = null,
    rawBytes: Boolean,
    onFrameReached: (BufferInfo, Any) -> Unit
  ): Boolean {
    val decoder = decoderReference.value
    if (outputAvailable) {
      try {
        var fetched: Int
        do {
          var inputBuffer: Int
          if (inputAvailable) do {
            inputBuffer = queueInput(decoder)
            if (inputBuffer == INPUT_TIMEOUT) {
              Log.e("Audio", "inputTimeOut ... ${source.fetchMetadata().title}")
            }
            // Once the end marker is queued, later calls only drain the decoder output.
            inputAvailable = INPUT_END != inputBuffer
            // Retry until an input buffer was queued or the end of the input was reached
          } while (INPUT_END != inputBuffer && INPUT_TAKEN != inputBuffer)
          fetched = drainOutput(
            minTimeUs = minTimeUs,
            maxTimeUs = maxTimeUs,
            codec = decoder,
            samples = samples,
            rawBytes = rawBytes,
            onFrameReached = onFrameReached
          )
        } while (OUTPUT_TIMEOUT == fetched)
        if (OUTPUT_FETCHED == fetched) {
          supportStatus = DecoderSupportStatus.DECODING_SUPPORTED
        }

        // Returns true if there is still some data to process.
        outputAvailable = OUTPUT_END != fetched
        return outputAvailable
      } catch (exception: Exception) {
        // A file that decoded before is reported as a crash. Otherwise it is reported as
        // unsupported. The exception is rethrown either way.
        supportStatus = when (supportStatus) {
          // If this file has previous decoded well, we say the platform supports this file
          // but now this is crashing
          DecoderSupportStatus.DECODING_SUPPORTED,
          DecoderSupportStatus.DECODING_CRASHED ->
            DecoderSupportStatus.DECODING_CRASHED
          else -> DecoderSupportStatus.DECODING_UNSUPPORTED
        }
        throw exception
      }
    }
    return false
  }

  private fun queueInput(codec: MediaCodec): Int {
    var inputBuffer = codec.dequeueInputBuffer(DECODER_TIMEOUT)
    if (inputBuffer >= 0) {
      // fill inputBuffers[inputBufferIndex] with valid data
      val byteBuffer = codec.getInputBuffer(inputBuffer)

      // A missing input buffer is treated as an empty sample. It is still queued, and the
      // extractor still moves forward.
      val sampleSize = byteBuffer?.let { extractor.readSampleData(it, 0) }
          ?: 0

      if (sampleSize >= 0) {
        val presentationTimeUs = extractor.sampleTime
        codec.queueInputBuffer(inputBuffer, 0, sampleSize, presentationTimeUs, 0)
        extractor.advance()
        inputBuffer = INPUT_TAKEN
      } else {
        // An empty buffer with the end flag tells the codec that no more input follows.
        codec.queueInputBuffer(inputBuffer, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        inputBuffer = INPUT_END
      }
    } else if (inputBuffer == MediaCodec.INFO_TRY_AGAIN_LATER) {
      inputBuffer = INPUT_EVENT
    } else {
      inputBuffer = INPUT_TIMEOUT
    }

    return inputBuffer
  }

  private inline fun drainOutput(
    minTimeUs: Long = -1L,
    maxTimeUs: Long = -1L,
    codec: MediaCodec,
    samples: Any?,
    rawBytes: Boolean = false,
    onFrameReached: (BufferInfo, Any) -> Unit
  ): Int {
    val info = MediaCodec.BufferInfo()
    val outputBuffer = codec.dequeueOutputBuffer(info, DECODER_TIMEOUT)

    return when {
      outputBuffer >= 0 -> {

        // A negative count means a seek just happened, or this is the first buffer. The count is
        // then rebuilt instead of being carried on.
        if (samplesCount < 0) {
          // After a seek the sample count is restored from the stored timestamps
          val sampleStart = timeToSampleMap[info.presentationTimeUs]
          // take the timestamp from the map or just straight calculate it
          samplesCount = sampleStart ?: ((info.presentationTimeUs * currentFormat.sampleRate) / 1_000_000L)
          Log.i("AudioShift", "Correction after Seek")
        } else {
          // if there was no correction we put the current timestamp and countedSamples in the map for later.
          timeToSampleMap[info.presentationTimeUs] = samplesCount
        }

        // Round off the current timestamp to the underline sampleRate
        // (like snap it to the grid of the sampleRate).
        val correctMcsDuration = DurationConverter.toDuration(samplesCount, currentFormat.sampleRate)
            .convert(TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)

        val firstSampleIndex = samplesCount
        // Frame count assumes 16-bit PCM, two bytes per sample per channel. For example, a
        // 4096-byte stereo buffer adds 4096 / 2 / 2 = 1024 frames.
        samplesCount += info.size / 2 / currentFormat.channelCount
        // The reported time is taken from the sample count and not from the container. Buffers
        // then line up on the sample grid even when container timestamps drift.
        if (correctMcsDuration != info.presentationTimeUs) {
          info.presentationTimeUs = correctMcsDuration
        }

        // A negative minTimeUs disables the lower bound. A maxTimeUs of zero or less disables the
        // upper bound.
        val inRange = (minTimeUs < 0 || info.presentationTimeUs >= minTimeUs)
            && (maxTimeUs <= 0 || info.presentationTimeUs <= maxTimeUs)

        // Skipped buffers are still counted above, so frame indices stay right for later buffers.
        // An empty buffer that carries the end flag still ends the stream.
        if (info.size == 0 || !inRange) {
          codec.releaseOutputBuffer(outputBuffer, false)
          if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            OUTPUT_SKIPPED
          } else {
            OUTPUT_END
          }
        } else {
          val bytes = codec.getOutputBuffer(outputBuffer)?.let { byteBuffer ->
            byteBuffer.position(info.offset)
            val outputCompat = if (rawBytes) {
              // The caller's array is reused only when its length matches exactly. Any other size
              // allocates a new array.
              if (samples is ByteArray && samples.size == info.size) {
                samples
              } else {
                ByteArray(info.size)
              }.apply {
                byteBuffer.get(this)
              }
            } else {
              // A ShortArray holds half as many elements as the buffer has bytes.
              if (samples is ShortArray && samples.size == info.size / 2) {
                samples
              } else {
                ShortArray(info.size / 2)
              }.apply {
                byteBuffer.order(AudioSource.PCM_BYTE_ORDER).asShortBuffer().get(this)
              }
            }
            // Position and limit are reset before the buffer goes back to the codec.
            byteBuffer.clear()
            outputCompat
          }

          // The data was already copied out above, so the buffer is released before the callback
          // runs.
          codec.releaseOutputBuffer(outputBuffer, false)
          if (bytes != null) {
            onFrameReached(AudioBufferInfo(info, firstSampleIndex, currentFormat.sampleRate, currentFormat.channelCount), bytes)
          }
          if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            OUTPUT_FETCHED
          } else {
            OUTPUT_END
          }
        }
      }
      outputBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
        // Output buffers are no longer referenced.
        Log.d(javaClass.simpleName, "INFO_OUTPUT_BUFFERS_CHANGED")
        OUTPUT_EVENT
      }
      outputBuffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
        // Sample rate and channel count are taken from the decoder output from here on, replacing
        // the values read from the container.
        streamFormatAvailable = true

        currentFormat = AudioSource.parseFormatInfo(codec.outputFormat, currentFormat.trackIndex)

        OUTPUT_EVENT
      }
      outputBuffer == MediaCodec.INFO_TRY_AGAIN_LATER -> {
        Log.d(javaClass.simpleName, "dequeueOutputBuffer timed out! ${source.fetchMetadata().title}")
        OUTPUT_TIMEOUT
      }
      else -> {
        OUTPUT_EVENT
      }
    }
  }

  private enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, NONE
  }

  class AudioBufferInfo(
    info: MediaCodec.BufferInfo,
    firstSampleIndex: Long,
    sampleRate: Int,
    channelCount: Int
  ) : BufferInfo {

    override var size: Int = 0
    override var flags: Int = 0
    override var offset: Int = 0
    override var presentationTimeUs: Long = 0
    var firstSampleIndex: Long = 0
    var lastSampleIndex: Long = 0
    var sampleRate: Int = 0
    var channelCount: Int = 0

    init {
      set(
        offset = info.offset,
        size = info.size,
        presentationTimeUs = info.presentationTimeUs,
        flags = info.flags,
        firstSampleIndex = firstSampleIndex,
        sampleRate = sampleRate,
        channelCount = channelCount
      )
      this.sampleRate = sampleRate
      this.channelCount = channelCount

    }

    fun set(
      offset: Int,
      size: Int,
      presentationTimeUs: Long,
      flags: Int,
      firstSampleIndex: Long,
      sampleRate: Int = this.sampleRate,
      channelCount: Int = this.channelCount
    ) {
      this.size = size
      this.flags = flags
      this.offset = offset
      this.presentationTimeUs = presentationTimeUs
      this.firstSampleIndex = firstSampleIndex
      // The last index is inclusive. Starting at 1000 with 4096 bytes in stereo gives 1000 + 1024
      // - 1 = 2023.
      this.lastSampleIndex = firstSampleIndex + size / 2 / channelCount - 1
      this.channelCount = channelCount
      this.sampleRate = sampleRate
    }
  }

  companion object {

    /**
     * Input buffer was successfully processed, but there are some more data available.
     */
    const val INPUT_TAKEN = 1

    /**
     * End of input data stream reached!
     */
    const val INPUT_END = 0

    /**
     * Something happen!
     */
    const val INPUT_EVENT = 2

    /**
     * The decoder timed out!
     */
    const val INPUT_TIMEOUT = 3

    /**
     * Error in input buffer
     */
    const val INPUT_ERROR = 4

    /**
     * Buffer fetched successfully
     */
    const val OUTPUT_FETCHED = 2
    /**
     * Something happen!
     */
    const val OUTPUT_EVENT = 4
    /**
     * End of output data stream reached!
     */
    const val OUTPUT_END = 1
    /**
     * Buffer skipped, because it is empty or outside the requested time range
     */
    const val OUTPUT_SKIPPED = 3
    /**
     * Timeout while decoding sample
     */
    const val OUTPUT_TIMEOUT = 5

    /**
     * MediaCodec dequeue timeouts are in microseconds, so this waits 10 ms.
     */
    val DECODER_TIMEOUT = 10_000L
  }
  class InvalidAudioSource : IllegalAccessException("Not a valid audio source")
}

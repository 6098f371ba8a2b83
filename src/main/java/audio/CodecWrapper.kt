/*
 * Wraps one MediaCodec, built by CodecFactory from a MediaFormat, and forwards the buffer
 * queueing, dequeueing, release and lifecycle calls to it unchanged. Callers drive the order of
 * start, buffer exchange, stop and release. getFormat returns the format passed in, not the
 * codec's current one.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat
import codec.CodecFactory
import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * Wrapper for [MediaCodec].
 */
class CodecWrapper(private val format: MediaFormat) {

    private val codec: MediaCodec = CodecFactory.createCodec(format)

    fun queueInput(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)

    fun dequeueInput(timeoutUs: Long): Int = codec.dequeueInputBuffer(timeoutUs)

    fun dequeueOutput(info: MediaCodec.BufferInfo, timeoutUs: Long): Int =
        codec.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutput(index: Int, render: Boolean) = codec.releaseOutputBuffer(index, render)

    fun signalEndOfInput() {
        codec.signalEndOfInputStream()
    }

    fun start() = codec.start()

    fun stop() = codec.stop()

    fun release() = codec.release()

    /**
     * Returns the MediaFormat this codec was created with.
     */
    fun getFormat(): MediaFormat = format

    fun getCodec(): MediaCodec = codec

    /**
     * A source without format info yields an empty MediaFormat, which is still passed to
     * CodecFactory.
     */
    constructor(source: AudioSource) : this(
        source.fetchFormatInfo()?.native ?: MediaFormat()
    )
}

package ly.img.android.pesdk.utils

/**
 * 16-bit PCM that can be read at any sample index, sample rate and channel count.
 */
interface AudioDataSource {

    /**
     * Fills [buffer] with interleaved samples from frame [index] on, at [sampleRate] with [channels].
     *
     * @return the frame index just after the buffer.
     */
    fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channels: Int): Long

    /**
     * How much (0..1) of the [bufferLength] nanoseconds from [time] (ns) on is decoded and ready.
     */
    fun getBufferFillRate(bufferLength: Long, time: Long, sampleRate: Int): Float

    fun release()
}

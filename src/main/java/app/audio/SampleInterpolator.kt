/*
 * Reads one channel of interleaved 16-bit samples at a fractional frame position. Positions at or
 * before the first frame, or at or after the last, return that end frame's sample. Positions in
 * between blend the two neighbouring frames linearly.
 */
package app.audio

class SampleInterpolator(
    private var samples: ShortArray,
    private var offset: Int,
    private var channels: Int,
    private var monotonicBuffer: FloatArray
) {
    /**
     * Counts whole frames only; for example, 7 samples over 2 channels gives 3 frames. The count
     * is fixed at construction.
     */
    private val frameCount = samples.size / channels

    init {
        prepare()
    }

    fun prepare() {}

    fun sampleAt(position: Float): Short {
        // too few frames to interpolate between: the single frame's sample of this channel
        if (frameCount < 2) {
            return samples.getOrNull(offset) ?: 0
        }

        when {
            position <= 0f -> return samples[offset]

            position >= frameCount - 1 ->
                return samples[offset + (frameCount - 1) * channels]

            else -> {
                val i = position.toInt()
                // This is the fraction past frame i; for example, position 2.25 gives i 2 and t
                // 0.25.
                val t = position.toFloat() - i

                if (position == i.toFloat()) { // if position is integer
                    return samples[offset + i * channels]
                } else { // interpolate
                    val prevSample = samples[offset + i * channels]
                    val nextSample = samples[offset + (i + 1) * channels]
                    // linear interpolation between neighbouring frames
                    val interpolatedSample =
                        t * nextSample + (1 - t) * prevSample
                    // For example, prev 100, next 200 and t 0.25 give 125.0; toInt truncates
                    // toward zero.
                    return interpolatedSample.toInt().toShort()
                }
            }
        }
    }
}

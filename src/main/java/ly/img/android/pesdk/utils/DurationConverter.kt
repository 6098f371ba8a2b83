package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** Duration conversions between time units and PCM sample counts. */
object DurationConverter {
    @JvmStatic
    fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

    /** The duration in nanoseconds of [samples] samples (per channel) at [sampleRate] Hz. */
    @JvmStatic
    fun toDuration(samples: Long, sampleRate: Int): Long =
        if (sampleRate <= 0) 0L else samples * 1_000_000_000L / sampleRate
}

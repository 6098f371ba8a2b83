package ly.img.android.pesdk.utils

import android.os.SystemClock

/**
 * The playback clock: while started, [position] runs on in real time from where it was set, and
 * starts again at the range start when it passes the range end.
 */
class Seeker {
    private var rangeStart = 0L
    private var rangeEnd = -1L
    private var basePosition = 0L
    private var startedAt = -1L

    /** True while no range end is known. */
    val isRangeEmpty: Boolean
        @Synchronized get() = rangeEnd <= rangeStart

    /** The current time in nanoseconds. */
    val position: Long
        @Synchronized get() {
            val running = if (startedAt >= 0) basePosition + (now() - startedAt) else basePosition
            return if (isRangeEmpty || running < rangeEnd) running else rangeStart + (running - rangeStart) % (rangeEnd - rangeStart)
        }

    @Synchronized
    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
    }

    @Synchronized
    fun setPosition(time: Long) {
        basePosition = if (isRangeEmpty) time else time.coerceIn(rangeStart, rangeEnd)
        if (startedAt >= 0) startedAt = now()
    }

    /** Jumps to [time] (the video seeks there). */
    fun seekTo(time: Long) = setPosition(time)

    /** Moves the clock to [time] (the shown frame follows it). */
    fun moveTo(time: Long) = setPosition(time)

    @Synchronized
    fun start() {
        if (startedAt < 0) startedAt = now()
    }

    @Synchronized
    fun stop() {
        if (startedAt >= 0) {
            basePosition = position
            startedAt = -1L
        }
    }

    private fun now() = SystemClock.elapsedRealtimeNanos()
}

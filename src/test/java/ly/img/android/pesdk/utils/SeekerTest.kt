/*
 * Checks that Seeker moves its position in real time between start and stop, keeps it inside the
 * range given to setRange and wraps to the range start once it passes the end. Time is advanced by
 * running Robolectric's paused main-looper clock forward.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeekerTest {

    /**
     * idleFor moves the looper's fake clock forward and runs every task that falls due within that
     * time.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun runsInRealTimeWithinItsRangeAndLoops() {
        val seeker = Seeker()
        // The range is in nanoseconds: 1 s to 3 s.
        seeker.setRange(1_000_000_000L, 3_000_000_000L)
        seeker.setPosition(0L)
        // A position before the range is moved into it.
        assertEquals(1_000_000_000L, seeker.position)

        seeker.start()
        advance(1500)
        // 1 s start plus 1.5 s of running.
        assertEquals(2_500_000_000L, seeker.position)
        advance(1000)
        // Past the end it starts again at the range start.
        assertEquals(1_500_000_000L, seeker.position)

        seeker.stop()
        advance(1000)
        // Once stopped, the position no longer follows the clock.
        assertEquals(1_500_000_000L, seeker.position)
        seeker.seekTo(2_000_000_000L)
        assertEquals(2_000_000_000L, seeker.position)
    }
}

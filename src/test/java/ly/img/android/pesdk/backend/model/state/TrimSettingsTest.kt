package ly.img.android.pesdk.backend.model.state

import app.license.ProductType
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrimSettingsTest {

    private fun trimOfVideo(seconds: Long): TrimSettings {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        handler.getOrCreate(VideoState::class.java).setCachedDuration(s(seconds))
        return handler.getOrCreate(TrimSettings::class.java)
    }

    private fun s(seconds: Long) = TimeUnit.SECONDS.toNanos(seconds)
    private fun ms(millis: Long) = TimeUnit.MILLISECONDS.toNanos(millis)

    @Test
    fun clampsStartEndAndLengthsAtTheirEdges() {
        val trim = trimOfVideo(10)
        // No end set: the whole video.
        assertEquals(s(10), trim.effectiveEndTime)
        assertEquals(s(10), trim.maximumLength)
        // A start closer to the end than the minimal length (0.5 s) is pulled back.
        trim.applyStartTime(ms(9800))
        assertEquals(ms(9500), trim.clampedStartTime)

        // Lengths below 0.5 s are raised to it.
        trim.applyMinimalLength(ms(100))
        assertEquals(ms(500), trim.minimalLength)
        trim.setMaximumLength(100, TimeUnit.MILLISECONDS)
        assertEquals(ms(500), trim.maximumLength)

        // A range running past the end keeps its length and moves its start back.
        trim.setMaximumLength(-1)
        trim.setTrimRange(8, 4, TimeUnit.SECONDS)
        assertEquals(s(6), trim.clampedStartTime)
        assertEquals(s(10), trim.effectiveEndTime)
    }

    @Test
    fun aMaximumLengthLimitsAnUnsetEnd() {
        val trim = trimOfVideo(10)
        trim.setMaximumLength(4, TimeUnit.SECONDS)
        assertEquals(s(4), trim.effectiveEndTime)
        assertEquals(s(4), trim.effectiveDuration)
        // The start may move at most the maximum length before the end.
        trim.applyStartTime(s(3))
        assertEquals(s(3), trim.clampedStartTime)
        assertEquals(s(1), trim.remainingDuration)
    }
}

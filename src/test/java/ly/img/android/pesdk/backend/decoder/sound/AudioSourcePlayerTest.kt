/*
 * Drives AudioSourcePlayer with a fake AudioDataSource that records the frame index of every read
 * and always reports a full buffer, and checks the player's decoder thread: reads follow one
 * another without gaps, the start follows the video position when usePreviewTime is set, a paused
 * thread waits with a timeout instead of spinning, and stop releases the source and ends the
 * thread. The thread is found by its name among live threads. waitFor only polls for up to five
 * seconds, so the asserts after it decide whether a test passes.
 */
package ly.img.android.pesdk.backend.decoder.sound

import app.license.ProductType
import java.util.Collections
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioSourcePlayerTest {

    /** Records the frame index of every read. */
    private class RecordingSource : AudioDataSource {
        /**
         * The decoder thread adds while the test thread reads, so the list is synchronized and
         * copied under its lock.
         */
        val indices: MutableList<Long> = Collections.synchronizedList(ArrayList())
        /**
         * Frames in the last buffer: 2048 shorts in 2 channels would be 1024 frames.
         */
        var frames = 0
        /**
         * Set on the decoder thread and read on the test thread.
         */
        @Volatile
        var released = false

        override fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channels: Int): Long {
            frames = buffer.size / channels
            indices.add(index)
            // Returns the index right after the buffer, where the next read begins.
            return index + frames
        }

        /**
         * Reports full buffering, so the player never waits for data.
         */
        override fun getBufferFillRate(bufferLength: Long, time: Long, sampleRate: Int) = 1f

        override fun release() {
            released = true
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    private fun decoderThreadAlive() = Thread.getAllStackTraces().keys.any { it.name == "AudioSourceMixPlayer decoder" && it.isAlive }

    @Test
    fun playsOnBufferByBufferAndStopsItsThread() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        val source = RecordingSource()
        val player = AudioSourcePlayer(handler, source)
        player.play()
        waitFor { source.indices.size >= 3 }
        player.stop()

        val indices = synchronized(source.indices) { source.indices.take(3) }
        // Each read starts where the previous one ended: 0, then one buffer, then two.
        assertEquals(listOf(0L, source.frames.toLong(), 2L * source.frames), indices)
        assertTrue(source.released)
        waitFor { !decoderThreadAlive() }
        assertFalse("the decoder thread ends with stop", decoderThreadAlive())
    }

    @Test
    fun followsTheVideoPosition() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        handler.getOrCreate(VideoState::class.java).seekTo(2_000_000_000L)
        val source = RecordingSource()
        // With usePreviewTime the first read starts at the video position the state was seeked to.
        val player = AudioSourcePlayer(handler, source, usePreviewTime = true)
        player.play()
        waitFor { source.indices.isNotEmpty() }
        player.stop()
        // Two seconds at 44.1 kHz.
        assertEquals(88200L, source.indices.first())
    }

    @Test
    fun pausedDecoderThreadWaitsInsteadOfSpinning() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.VESDK, null)
        val source = RecordingSource()
        val player = AudioSourcePlayer(handler, source)
        player.play()
        waitFor { source.indices.isNotEmpty() }
        player.pause()
        val thread = Thread.getAllStackTraces().keys.first { it.name == "AudioSourceMixPlayer decoder" && it.isAlive }
        // Once the thread is in TIMED_WAITING its state is sampled twenty times 5 ms apart; a busy
        // loop would show up as RUNNABLE.
        waitFor { thread.state == Thread.State.TIMED_WAITING }
        val states = (1..20).map { Thread.sleep(5); thread.state }
        // Playing again must wake the thread so that new reads arrive.
        player.play()
        val reads = source.indices.size
        waitFor { source.indices.size > reads }
        player.stop()
        assertTrue("paused: $states", states.all { it == Thread.State.TIMED_WAITING })
        assertTrue("play wakes the thread", source.indices.size > reads)
    }
}

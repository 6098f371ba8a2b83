/*
 * Registers a one-second 1920x1080 video track with the shadow extractor and requests thumbnails
 * from a VideoThumbnailGenerator, checking the bitmap sizes and that two requests for the same
 * frame queued together get one result. Each callback counts down a latch, and the test waits on
 * the latches with timeouts. The generator is acquired for the test and released in finally.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * GL draws no pixels here, but the thumbnails get their target sizes and every requester its
 * callback.
 */
@RunWith(RobolectricTestRunner::class)
class VideoThumbnailGeneratorTest {

    @After
    fun tearDown() = ShadowMediaExtractor.reset()

    private fun videoSource(): VideoSource {
        val uri = Uri.parse("file:///media/wide.mp4")
        val format = MediaFormat.createVideoFormat("video/avc", 1920, 1080).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(16))
        return VideoSource.create(uri)
    }

    @Test
    fun scalesAlongTheOverflowingSideAndServesPairedRequests() {
        val source = videoSource()
        val generator = VideoThumbnailGenerator.acquire()
        try {
            // Keeps the GL thread busy, so both requests for the same frame are queued together.
            val glBusy = CountDownLatch(1)
            // Blocks the GL thread for up to five seconds, until glBusy is counted down after both
            // requests are made.
            ThreadUtils.glThread().post(Runnable { glBusy.await(5, TimeUnit.SECONDS) })

            val done = CountDownLatch(2)
            val results = arrayOfNulls<Bitmap>(2)
            // Each callback reads result from its receiver and counts down the shared latch.
            generator.requestThumbnail(source, 500_000_000L, 256, 256) { results[0] = result; done.countDown() }
            generator.requestThumbnail(source, 500_000_000L, 512, 512) { results[1] = result; done.countDown() }
            glBusy.countDown()

            assertTrue("both requesters are called back", done.await(10, TimeUnit.SECONDS))
            // 1920x1080 into 512x512 (the larger of the paired sizes) keeps the aspect ratio.
            assertEquals(512, results[0]!!.width)
            // 1920x1080 scaled to a width of 512 gives a height of 1080 × 512 / 1920 = 288.
            assertEquals(288, results[0]!!.height)
            // Both requesters receive equal bitmaps.
            assertEquals(results[0], results[1])

            val tall = CountDownLatch(1)
            var narrow: Bitmap? = null
            // In a 1000x100 box the height limits: 1080 scales to 100, and 1920 × 100 / 1080 =
            // 177.8, reported as 178.
            generator.requestThumbnail(source, 0L, 1000, 100) { narrow = result; tall.countDown() }
            assertTrue(tall.await(10, TimeUnit.SECONDS))
            assertEquals(178, narrow!!.width)
            assertEquals(100, narrow!!.height)
        } finally {
            generator.release()
        }
    }
}

/*
 * Registers a rotated 1920x1080 AVC track with the shadow extractor and checks the sizes, frame
 * rate, duration and bit rate a VideoSource reports, its parcel round trip, and the static
 * conversions between frame numbers and nanoseconds. The extractor is reset after each test and,
 * as in the audio test, before the parcelled copy is read.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoSourceTest {

    @After
    fun tearDown() = ShadowMediaExtractor.reset()

    @Test
    fun describesTheVideoTrack() {
        val uri = Uri.parse("file:///media/clip.mp4")
        // A rotation of 90 swaps the sides, so the rotated size is 1080x1920 while the plain size
        // stays 1920 wide.
        val format = MediaFormat.createVideoFormat("video/avc", 1920, 1080).apply {
            setInteger(MediaFormat.KEY_ROTATION, 90)
            setFloat(MediaFormat.KEY_FRAME_RATE, 29.97f)
            setLong(MediaFormat.KEY_DURATION, 2_500_000L)
            setInteger(MediaFormat.KEY_BIT_RATE, 8_000_000)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(16))

        val source = VideoSource.create(uri)
        val info = source.fetchFormatInfo()!!
        assertEquals(1920, info.size.width)
        assertEquals(1080, info.rotatedSize.width)
        assertEquals(1920, info.rotatedSize.height)
        // The frame rate is a double and is compared within 0.001.
        assertEquals(29.97, info.frameRate, 0.001)
        assertEquals(2_500_000_000L, info.durationInNanoseconds)
        assertEquals(8_000_000, source.fetchBitrate())
        // The video has no audio track.
        assertFalse(AudioSource.create(source).hasAudio())

        val parcel = Parcel.obtain()
        parcel.writeParcelable(source, 0)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!
        parcel.recycle()
        ShadowMediaExtractor.reset()
        // The restored source keeps the format it read and needs no extractor for it.
        assertEquals(source, restored)
        assertEquals(1080, restored.fetchFormatInfo()!!.rotatedSize.width)
        // With nothing registered for Uri.EMPTY the format info is null.
        assertNull(VideoSource.create(Uri.EMPTY).fetchFormatInfo())
    }

    @Test
    fun convertsBetweenFramesAndTime() {
        // One frame at 30 fps is 33_333_333.3 ns and comes out as 33_333_334; three frames are
        // exactly 100_000_000 ns.
        assertEquals(33_333_334L, VideoSource.framesDurationInNano(1, 30.0))
        assertEquals(100_000_000L, VideoSource.framesDurationInNano(3, 30.0))
        // Time to frame rounds down: 99_999_999 ns is 2.99997 frames, so frame 2.
        assertEquals(2, VideoSource.durationInNanoToFrame(99_999_999L, 30.0))
        assertEquals(3, VideoSource.durationInNanoToFrame(100_000_000L, 30.0))
        // Snapping goes to the start of the frame the time falls in: 50 ms is in frame 1, which
        // starts at 33_333_334, while 33_333_333 is still in frame 0.
        assertEquals(33_333_334L, VideoSource.durationSnapToFrame(50_000_000L, 30.0))
        assertEquals(0L, VideoSource.durationSnapToFrame(33_333_333L, 30.0))
        // Every frame's start time maps back to that frame, at a fractional rate too.
        for (frame in 0..2000) {
            // At 29.97 fps no frame start lands exactly on a whole number of nanoseconds, so this
            // checks that the rounding in both directions stays consistent.
            assertEquals(frame, VideoSource.durationInNanoToFrame(VideoSource.framesDurationInNano(frame, 29.97), 29.97))
        }
    }
}

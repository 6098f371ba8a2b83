/*
 * Registers a six-channel AAC track with Robolectric's shadow extractor and a title and artist
 * with its shadow metadata retriever for one file URI, then checks the format info, metadata and
 * parcel round trip of the AudioSource made from that URI. Both shadows are reset after each test
 * so the registered data does not reach other tests. Before the parcelled copy is read, the
 * extractor is reset, so the restored format info cannot come from a new extraction.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.AudioFormat
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioSourceTest {

    @After
    fun tearDown() {
        ShadowMediaExtractor.reset()
        ShadowMediaMetadataRetriever.reset()
    }

    @Test
    fun describesItsAudioTrackAndMetadataAndKeepsThemInAParcel() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("file:///media/surround.aac")
        // KEY_DURATION is in microseconds: 2_500_000 µs is 2.5 s, reported below as 2_500_000_000
        // ns.
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 6).apply {
            setLong(MediaFormat.KEY_DURATION, 2_500_000L)
        }
        // The extractor data is registered under a data source with an empty header map and the
        // metadata without one; each shadow only finds its data under an equal key.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, emptyMap()), format, ByteArray(16))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_TITLE, "Theme")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band")

        val source = AudioSource.create(uri)
        assertTrue(source.hasAudio())
        assertTrue(source.isValidMediaFile())
        val info = source.fetchFormatInfo()!!
        assertEquals(48000, info.sampleRate)
        assertEquals(6, info.channelCount)
        // Without a mask the six channels are 5.1; without a max input size the buffer is 2 x 32 KiB.
        assertEquals(AudioFormat.CHANNEL_OUT_5POINT1, info.channelMode)
        assertEquals(65536, info.bufferSize)
        // The format sets no bit rate, and the info reports 128000 for it.
        assertEquals(128000, info.bitRate)
        assertEquals(2_500_000_000L, info.durationInNanoseconds)
        // 2.5 s is reported as 2 whole seconds.
        assertEquals(2, info.durationInSeconds)
        val metadata = source.fetchMetadata()
        assertEquals("Theme", metadata.title)
        assertEquals("Band", metadata.artist)
        // No cover was registered, so none is returned.
        assertNull(metadata.cover)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(source, 0)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        parcel.recycle()
        // From here on no track is registered, so the restored source must use what it carried
        // through the parcel.
        ShadowMediaExtractor.reset()
        assertEquals(source, restored)
        val restoredInfo = restored.fetchFormatInfo()!!
        assertEquals(6, restoredInfo.channelCount)
        assertEquals(AudioFormat.CHANNEL_OUT_5POINT1, restoredInfo.channelMode)
        assertEquals(2_500_000_000L, restoredInfo.durationInNanoseconds)

        // A file with no audio track.
        assertFalse(AudioSource.create(Uri.parse("file:///media/none.aac")).hasAudio())
    }
}

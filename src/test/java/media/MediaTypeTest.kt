/*
 * Checks that MediaType maps a file URI's extension to video, audio or image, and maps a name with
 * no extension to NONE.
 */
package media

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaTypeTest {
    @Test
    fun detectsTheKindFromTheExtension() {
        // The upper-case "MP4" still gives VIDEO, so the test expects the extension match to
        // ignore case.
        assertEquals(MediaType.VIDEO, MediaType.fromUri(Uri.parse("file:///sdcard/clip.MP4")))
        assertEquals(MediaType.AUDIO, MediaType.detect(Uri.parse("file:///sdcard/song.mp3")))
        assertEquals(MediaType.IMAGE, MediaType.fromUri(Uri.parse("file:///sdcard/photo.jpg")))
        assertEquals(MediaType.NONE, MediaType.fromUri(Uri.parse("file:///sdcard/noextension")))
    }
}

/*
 * Tests how StagingResourceRequests.newUriUploadRequest turns a URI into a Graph API POST to
 * me/staging_resources with a PNG attachment. File URIs are opened to a file descriptor, and
 * content URIs are passed through as they are. Other schemes and missing files throw.
 */
package app.facebook.upload

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class StagingResourceRequestsTest {
    /**
     * Checks the path, method and PNG mime type that both accepted URI kinds share, then returns
     * the file parameter for per-scheme checks. The suppression covers the deprecated
     * Bundle.getParcelable call.
     */
    @Suppress("DEPRECATION")
    private fun attachment(request: GraphRequest): GraphRequest.ParcelableResourceWithMimeType<*> {
        assertEquals("me/staging_resources", request.graphPath)
        assertEquals(HttpMethod.POST, request.httpMethod)
        val file = request.parameters!!.getParcelable<GraphRequest.ParcelableResourceWithMimeType<*>>("file")!!
        assertEquals("image/png", file.mimeType)
        return file
    }

    @Test
    fun fileAndContentUrisGiveAPostWithTheImage() {
        // Three known bytes, so reading the descriptor back shows that the request points at this
        // very file.
        val image = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }

        val fromFile = attachment(StagingResourceRequests.newUriUploadRequest(null, Uri.fromFile(image), null))
        val descriptor = fromFile.resource as ParcelFileDescriptor
        assertEquals(listOf<Byte>(1, 2, 3), FileInputStream(descriptor.fileDescriptor).use { it.readBytes() }.toList())

        // This content URI has no file extension, yet the helper still expects image/png.
        val content = Uri.parse("content://media/external/images/media/7")
        val fromContent = attachment(StagingResourceRequests.newUriUploadRequest(null, content, null))
        assertEquals(content, fromContent.resource)
    }

    @Test
    fun otherUrisAndMissingFilesAreRefused() {
        assertThrows(FacebookException::class.java) {
            StagingResourceRequests.newUriUploadRequest(null, Uri.parse("http://example.com/a.png"), null)
        }
        // The name includes the current nanosecond time and is checked not to exist, so the
        // missing-file case really has no file.
        val missing = File(System.getProperty("java.io.tmpdir"), "no-such-photo-${System.nanoTime()}.png")
        assertTrue(!missing.exists())
        assertThrows(FileNotFoundException::class.java) {
            StagingResourceRequests.newUriUploadRequest(null, Uri.fromFile(missing), null)
        }
    }
}

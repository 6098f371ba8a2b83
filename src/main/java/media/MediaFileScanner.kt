/*
 * Resolves MIME types from file extensions and asks the system media scanner to index a file
 * behind a content uri. scanFile first reads the file path from the uri's DATA column. It then
 * suspends until the scanner's completion callback resumes it with the indexed uri, or cancels it
 * when the scanner reports no uri.
 */
package media

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object MediaFileScanner {

    /**
     * Connects one scan request to its waiting coroutine, and filePath is kept only for the error
     * message.
     */
    private class ScanCompletionListener(
        private val continuation: CancellableContinuation<Uri>,
        private val filePath: String?
    ) : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
            // A null uri means the scanner did not index the file, so the waiting scanFile call
            // ends with an exception instead of a uri.
            if (uri == null) {
                continuation.cancel(Exception("File $filePath could not be scanned"))
                return
            }
            continuation.resume(uri)
        }
    }

    fun getMimeType(extension: String): String? {
        // Lowercases the extension first so that "JPG" and "jpg" give the same lookup. An empty
        // extension gives null without a lookup.
        return if (extension.isNotEmpty()) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.ROOT)) else null
    }

    suspend fun scanFile(context: Context, uri: Uri, mimeType: String): Uri {
        // A null cursor, an empty cursor or a missing DATA column all fail before any scan starts.
        val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?: throw Exception("Uri $uri could not be found")
        // The cursor is closed here, before the coroutine suspends, so it is not held open while
        // the scan runs.
        val path = cursor.use {
            if (!it.moveToFirst()) {
                throw Exception("Uri $uri could not be found")
            }
            val index = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            it.getString(index)
        }

        // Suspends until the listener either resumes with the scanned uri or cancels with an
        // exception.
        return suspendCancellableCoroutine { continuation ->
            MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf(mimeType), ScanCompletionListener(continuation, path))
        }
    }
}

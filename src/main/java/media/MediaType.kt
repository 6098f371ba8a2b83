/*
 * Sorts a uri into a coarse media kind by its MIME type. A content uri takes its type from the
 * content resolver, and any other uri takes it from the file extension through MediaFileScanner.
 * The type is then lowercased and matched against an ordered list of rules.
 */
package media

import android.content.ContentResolver
import android.net.Uri
import app.license.ApplicationHolder
import java.util.Locale

enum class MediaType(private val code: Int) {
    NONE(0),
    IMAGE(1),
    AUDIO(2),
    VIDEO(3),
    PLAYLIST(4),
    SUBTITLE(5),
    DOCUMENT(6);

    companion object {
        /**
         * The kind of media behind [uri]: the content resolver's type for a content uri, else the
         * type of the file extension.
         */
        @JvmStatic
        fun fromUri(uri: Uri): MediaType {
            val mimeType = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                ApplicationHolder.context.contentResolver.getType(uri)
            } else {
                // For "clip.MP4" the extension is "MP4", which getMimeType lowercases before the
                // lookup. A name with no dot gives "", so the result is null and the kind is NONE.
                uri.lastPathSegment?.substringAfterLast('.', "")?.let { MediaFileScanner.getMimeType(it) }
            }
            return fromMimeType(mimeType?.lowercase(Locale.ROOT))
        }

        /**
         * Gives the same result as fromUri.
         */
        @JvmStatic
        fun detect(uri: Uri): MediaType = fromUri(uri)

        private fun fromMimeType(mimeType: String?): MediaType = when {
            mimeType == null -> NONE
            // The playlist test comes before the prefix tests, so "audio/x-mpegurl" becomes
            // PLAYLIST and not AUDIO.
            mimeType.contains("mpegurl") -> PLAYLIST
            mimeType.startsWith("image/") -> IMAGE
            mimeType.startsWith("audio/") -> AUDIO
            mimeType.startsWith("video/") -> VIDEO
            // This comes before the general "text/" rule, so "text/vtt" becomes SUBTITLE and not
            // DOCUMENT.
            mimeType == "text/vtt" || mimeType == "application/x-subrip" -> SUBTITLE
            mimeType.startsWith("text/") || mimeType == "application/pdf" -> DOCUMENT
            else -> NONE
        }
    }
}

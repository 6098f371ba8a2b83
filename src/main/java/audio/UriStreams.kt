package audio

import android.net.Uri
import android.system.Os
import app.license.ApplicationHolder
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.OutputStream

/**
 * Helper to open [Uri]s through the application's content resolver.
 */
abstract class UriStreams {

    /**
     * The named companion lets callers use these helpers without an instance. Both helpers go
     * through the application context's content resolver, so no Activity is needed; the descriptor
     * opens for reading and writing.
     */
    companion object Accessor {

        /**
         * Opens an [OutputStream] for the specific [Uri].
         *
         * @param uri The URI to open.
         * @return The output stream.
         * @throws FileNotFoundException If the URI could not be opened.
         */
        fun openOutputStream(uri: Uri): OutputStream? =
            ApplicationHolder.getAppContext().contentResolver.openOutputStream(uri)

        /**
         * Opens a [FileDescriptor] for the specific [Uri] in "rw" mode.
         *
         * @param uri The URI to open.
         * @return The file descriptor, or null if none was returned.
         * @throws FileNotFoundException If the URI could not be opened.
         */
        @Throws(FileNotFoundException::class)
        fun openFileDescriptor(uri: Uri): FileDescriptor? =
            ApplicationHolder.getAppContext().contentResolver.openFileDescriptor(uri, "rw")?.use { Os.dup(it.fileDescriptor) }
    }
}

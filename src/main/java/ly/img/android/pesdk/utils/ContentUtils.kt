package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import app.license.AppContextHolder
import java.io.File

object ContentUtils {
    /**
     * Deletes the editor's own copy behind the uri: a file in the app's cache directory (also
     * behind a temp uri). Anything else, such as the user's pictures, is left alone.
     * @return true if a file was deleted
     */
    @JvmStatic
    fun deleteUri(uri: Uri): Boolean {
        val resolved = TempSetUtils.resolveUri(uri)
        if (resolved.scheme != ContentResolver.SCHEME_FILE) {
            return false
        }
        val file = File(resolved.path ?: return false).canonicalFile
        val cacheDir = AppContextHolder.getAppContext().cacheDir.canonicalFile
        return file.path.startsWith(cacheDir.path + File.separator) && file.delete()
    }
}

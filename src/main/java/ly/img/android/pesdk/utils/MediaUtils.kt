package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Media that the editor reads many times (content and asset uris) is copied once into the app's
 * cache, so that decoders can reopen and seek it as a plain file.
 */
object MediaUtils {
    private val cached = ConcurrentHashMap<String, Uri>()

    /** A file uri of a cached copy of a content or asset uri; other uris are returned as they are. */
    @JvmStatic
    fun cacheUri(stateHandler: StateHandler, uri: Uri): Uri {
        val resolved = TempSetUtils.resolveUri(uri)
        val isAsset = UriUtils.isAssetUri(resolved)
        if (!isAsset && resolved.scheme != ContentResolver.SCHEME_CONTENT) {
            return resolved
        }
        val key = resolved.toString()
        cached[key]?.let { copy -> if (File(copy.path!!).exists()) return copy }

        val context = stateHandler.context
        val extension = MimeTypeMap.getFileExtensionFromUrl(key).takeIf { it.isNotEmpty() }
            ?: context.contentResolver.getType(resolved)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        val directory = File(context.cacheDir, "media").apply { mkdirs() }
        val file = File(directory, Integer.toHexString(key.hashCode()) + (extension?.let { ".$it" } ?: ""))
        val input = if (isAsset) {
            context.assets.open(UriUtils.assetPath(resolved))
        } else {
            context.contentResolver.openInputStream(resolved)
        } ?: return resolved
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return Uri.fromFile(file).also { cached[key] = it }
    }

    @JvmStatic
    fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri = cacheUri(stateHandler, uri)
}

fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri = MediaUtils.cacheUri(stateHandler, uri)

fun createVideoSource(stateHandler: StateHandler, uri: Uri): Uri = MediaUtils.cacheUri(stateHandler, uri)

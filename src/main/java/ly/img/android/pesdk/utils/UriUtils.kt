package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.net.Uri
import app.license.AppContextHolder
import java.io.IOException

/** Uri kinds the media sources tell apart, and their parcelling. */
object UriUtils {
    private const val ASSET_PATH = "/android_asset/"

    /** An app asset: file:///android_asset/path or asset:///path. */
    @JvmStatic
    fun isAssetUri(uri: Uri): Boolean =
        uri.scheme == "asset" || (uri.scheme == ContentResolver.SCHEME_FILE && uri.path?.startsWith(ASSET_PATH) == true)

    @JvmStatic
    fun isContentUri(uri: Uri): Boolean = uri.scheme == ContentResolver.SCHEME_CONTENT

    /** The uri with a lower case scheme; a uri without a scheme is a file path. */
    @JvmStatic
    fun normalize(uri: Uri): Uri =
        if (uri.scheme == null && uri.path != null) Uri.fromFile(java.io.File(uri.path!!)) else uri.normalizeScheme()

    /** The asset's path inside the app's assets, e.g. "audio/track.mp3". */
    @JvmStatic
    fun assetPath(uri: Uri): String {
        val path = uri.path ?: ""
        return if (path.startsWith(ASSET_PATH)) path.substring(ASSET_PATH.length) else path.trimStart('/')
    }

    /** A descriptor of an asset uri, or null when the asset can't be opened (e.g. compressed). */
    @JvmStatic
    fun openAssetFileDescriptor(uri: Uri): AssetFileDescriptor? = try {
        AppContextHolder.getAppContext().assets.openFd(assetPath(uri))
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun toParcelable(uri: Uri?): Uri? = TempSetUtils.toParcelUri(uri)

    @JvmStatic
    fun fromParcelable(uri: Uri?): Uri? = TempSetUtils.fromParcelUri(uri)
}

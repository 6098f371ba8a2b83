package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import ly.img.android.sdk.config.ImageFormat

object GalleryUtils {
    /**
     * Creates an entry for a new picture in the gallery, named [name] in the Pictures/[folder]
     * directory, and hands its uri to [callback] (null if the gallery refused it).
     */
    @JvmStatic
    fun createGalleryUri(activity: Activity, format: ImageFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
        val mimeType = format.toValue()
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: mimeType.substringAfter('/')
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$name.$extension")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.RELATIVE_PATH,
                if (folder.isEmpty()) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_PICTURES + "/" + folder)
        }
        val uri = try {
            activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: RuntimeException) {
            null
        }
        callback(uri)
    }
}

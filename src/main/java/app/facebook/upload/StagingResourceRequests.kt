package app.facebook.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException

/**
 * These requests post an image to me/staging_resources under the parameter name "file".
 */
object StagingResourceRequests {

    /**
     * Creates a request that uploads the specified file Uri.
     * @param accessToken the access token to use, or null
     * @param imageUri the resource Uri to upload as a file; must be of either content:// or file:// schema type
     * @param callback the callback method to call on completion
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun newUriUploadRequest(accessToken: AccessToken?,
                            imageUri: Uri,
                            callback: GraphRequest.Callback?): GraphRequest {
        val path = imageUri.path
        // A file Uri with a null path is not sent as a file. It goes on to the content check and
        // then to the exception.
        return if (Utility.isFileUri(imageUri) && path != null) {
            return newFileUploadRequest(accessToken, File(path), callback)
        } else if (Utility.isContentUri(imageUri)) {
            // The mime type is always sent as "image/png", whatever the real content is.
            val attachment = GraphRequest.ParcelableResourceWithMimeType<Uri>(imageUri, "image/png")
            val parameters = Bundle(1)
            parameters.putParcelable("file", attachment)

            GraphRequest(accessToken,
                          "me/staging_resources",
                          parameters,
                          HttpMethod.POST,
                          callback)
        } else {
            // This is an unchecked FacebookException, not the declared FileNotFoundException, so
            // callers catching only the latter will not see it.
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
    }

    /**
     * Creates a request that uploads the specified file.
     * @param accessToken the access token to use, or null
     * @param file the file to upload
     * @param callback the callback method to call on completion
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun newFileUploadRequest(accessToken: AccessToken?,
                             file: File?,
                             callback: GraphRequest.Callback?): GraphRequest {
        // Throws FileNotFoundException if the file cannot be opened. The descriptor is not closed
        // in this function; it is passed into the request parameters.
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val attachment = GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor>(descriptor, "image/png")
        val parameters = Bundle(1)
        parameters.putParcelable("file", attachment)

        return GraphRequest(accessToken,
                             "me/staging_resources",
                             parameters,
                             HttpMethod.POST,
                             callback)
    }
}

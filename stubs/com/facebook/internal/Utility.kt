// Stand-in for the social SDK's Uri helpers.
package com.facebook.internal

import android.net.Uri

object Utility {
    @JvmStatic
    fun isFileUri(uri: Uri?): Boolean = "file".equals(uri?.scheme, ignoreCase = true)

    @JvmStatic
    fun isContentUri(uri: Uri?): Boolean = "content".equals(uri?.scheme, ignoreCase = true)
}

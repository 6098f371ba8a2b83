/*
 * Holds a Uri that parseRaw sets from ConfigLoader.parseUri.
 */
package ly.img.android.sdk.config

import android.net.Uri

class AssetURI {
    var uri: Uri? = null

    fun parseRaw(value: String) {
        this.uri = ConfigLoader.parseUri(value)
    }
}

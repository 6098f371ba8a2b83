/*
 * Holds a Uri that starts as Uri.EMPTY until parseRaw replaces it through ConfigLoader.parseUri.
 */
package ly.img.android.sdk.config

import android.net.Uri

class URI {
  var uri: Uri = Uri.EMPTY;

  fun parseRaw(value: String) {
    uri = ConfigLoader.parseUri(value);
  }
}

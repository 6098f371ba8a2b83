/*
 * Holds a clip category's nullable identifier, name, thumbnail and array of clips.
 */
package ly.img.android.sdk.config

class VideoClipCategory {
  var identifier: String? = null;
  var name: String? = null;
  var thumbnailURI: AssetURI? = null;
  var items: Array<VideoClip>? = null;
}

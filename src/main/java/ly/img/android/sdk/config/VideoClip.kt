/*
 * Builds a native video clip item from an identifier and asset URIs. The item is built lazily on
 * the first read of nativeItem and is kept after that.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.VideoClipItem

class VideoClip {
  var identifier: String? = null;
  var title: String? = null;
  var artist: String? = null;
  var thumbnailURI: AssetURI? = null;
  var videoURI: AssetURI? = null;

  val nativeItem: VideoClipItem by lazy {
    val identifier: String? = this.identifier;
    // Without a video URI, the initializer throws RuntimeException; lazy stores no failed result,
    // so each later read tries again.
    val videoSource = this.videoURI?.uri?.let { VideoSource.create(it) } ?: throw RuntimeException("VideoClip needs a videoURI");
    var imageSource: ImageSource?;

    // Fall back to the video itself when no thumbnail can be created
    val thumbnailSource = this.thumbnailURI?.uri?.let { ImageSource.create(it) }
    if (null != thumbnailSource) {
      imageSource = thumbnailSource;
    } else {
      // With no thumbnail URI, the preview image is taken from the video source instead.
      imageSource = this.videoURI?.uri?.let { ImageSource.create(VideoSource.create(it)) }
    }

    VideoClipItem(identifier, videoSource, imageSource);
  }
}

/*
 * Holds video export options, each left null until it is given.
 */
package ly.img.android.sdk.config

class Video {
  var bitRate: Int? = null;
  var codec: VideoCodec? = null;
  var format: VideoFormat? = null;
  var quality: Double? = null;
  var segments: Boolean? = null;
}

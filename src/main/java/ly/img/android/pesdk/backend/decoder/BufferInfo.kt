package ly.img.android.pesdk.backend.decoder

/**
 * Describes a decoded buffer, like [android.media.MediaCodec.BufferInfo]: its payload [size] and
 * [offset] in bytes, the codec [flags] and its [presentationTimeUs].
 */
interface BufferInfo {
  var size: Int
  var flags: Int
  var offset: Int
  var presentationTimeUs: Long
}

package ly.img.android.pesdk.backend.decoder

/**
 * What is known about whether the platform decodes a source: nothing yet, its container, its codec,
 * or the decoding itself.
 */
enum class DecoderSupportStatus {
  UNKNOWN,
  CONTAINER_UNSUPPORTED,
  CODEC_SUPPORTED,
  CODEC_UNSUPPORTED,
  DECODING_SUPPORTED,
  DECODING_CRASHED,
  DECODING_UNSUPPORTED
}

package codec

import android.media.MediaCodec
import android.media.MediaFormat

/** Creates decoders for track formats. */
object CodecFactory {

    /** A decoder for the mime type of [format], configured with it (not started). */
    @JvmStatic
    fun createCodec(format: MediaFormat): MediaCodec {
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        try {
            codec.configure(format, null, null, 0)
        } catch (e: Exception) {
            codec.release()
            throw e
        }
        return codec
    }
}

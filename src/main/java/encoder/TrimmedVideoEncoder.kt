package encoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.license.AppContextHolder
import android.os.ParcelFileDescriptor
import export.VideoExportFormat
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import java.nio.ByteBuffer

/**
 * Fast trim: copies the encoded samples of [videoSource] between [startTime] and [endTime] (ns)
 * into the output without encoding them again, from the sync frame at or before the start. It
 * takes no frames ([isFinished] at once); each [nextTime] copies one sample. The size, rate and
 * interval parameters belong to a new encoding and are not used; the source's rotation is kept
 * as metadata. The [mimeType] of [VideoExportFormat.VP8] writes WebM, else MP4; a muxer that
 * can't hold the source's samples fails to add their track, and the full encoder is used.
 */
class TrimmedVideoEncoder(
    videoSource: VideoSource,
    outPath: Uri,
    rotation: Int,
    width: Int,
    height: Int,
    frameRate: Int,
    bitRate: Int,
    mimeType: String,
    private val startTime: Long,
    private val endTime: Long,
    iFrameInterval: Int,
    forceFastTrim: Boolean,
    muteAudio: Boolean,
    allowOrientationMatrixMetadata: Boolean
) : VideoEncoder {

    private val extractor: MediaExtractor = videoSource.createMediaExtractor()
        ?: throw IllegalStateException("The source has no video track")
    /** Kept open while the muxer writes into it. */
    private val output: ParcelFileDescriptor = AppContextHolder.getAppContext().contentResolver.openFileDescriptor(outPath, "rw")
        ?: throw IllegalStateException("No output for $outPath")
    private val muxer: MediaMuxer
    private val trackMap = HashMap<Int, Int>()
    private val buffer = ByteBuffer.allocate(4 * 1024 * 1024)
    private val info = MediaCodec.BufferInfo()
    private var done = false
    /** Time (ns) of the first copied sample, which becomes zero in the output. */
    private val baseTime: Long

    init {
        var created: MediaMuxer? = null
        try {
            muxer = MediaMuxer(output.fileDescriptor, if (mimeType == VideoExportFormat.VP8.outputType) MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM else MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            created = muxer
            // The frames are copied as they are, so their rotation goes into the metadata.
            muxer.setOrientationHint(rotation)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || (!muteAudio && mime.startsWith("audio/"))) {
                    extractor.selectTrack(i)
                    trackMap[i] = muxer.addTrack(format)
                }
            }
            muxer.start()
        } catch (e: IllegalArgumentException) {
            created?.release()
            output.close()
            extractor.release()
            throw IllegalStateException(e)
        }
        extractor.seekTo(startTime / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        baseTime = extractor.sampleTime * 1000
    }

    override val isFinished = true

    override fun start() {}

    override fun cancel() {}

    override fun queueTexture(texture: GlTexture) {}

    override fun nextTime(): Long {
        if (done) return -1
        val size = extractor.readSampleData(buffer, 0)
        val time = extractor.sampleTime * 1000
        val track = trackMap[extractor.sampleTrackIndex]
        if (size < 0 || time > endTime || track == null) {
            done = true
            return -1
        }
        info.set(0, size, ((time - baseTime) / 1000).coerceAtLeast(0), extractor.sampleFlags)
        muxer.writeSampleData(track, buffer, info)
        extractor.advance()
        return time
    }

    override fun finish() {
        done = true
        try {
            muxer.stop()
        } finally {
            muxer.release()
            output.close()
            extractor.release()
        }
    }
}

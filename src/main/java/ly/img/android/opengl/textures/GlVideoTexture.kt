package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.opengl.GLES11Ext
import android.util.Log
import android.view.Surface
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.TimeUnit

/**
 * An external texture that shows a frame of [videoSource]: the video track is decoded with
 * MediaCodec onto a [SurfaceTexture] of this texture. [width], [height] and [rotation] are the
 * stored size and display rotation of the video. GL work runs on the GL thread, decoding on the
 * calling thread.
 */
open class GlVideoTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES), SurfaceTexture.OnFrameAvailableListener {

  /** The video shown; setting another one drops the decoder and the frame. */
  var videoSource: VideoSource? = null
    set(value) {
      if (field != value) {
        releaseResources()
        field = value
        val info = value?.fetchFormatInfo()
        width = info?.width ?: 0
        height = info?.height ?: 0
        rotation = info?.rotation ?: 0
        frameDurationInNano = info?.let { (1_000_000_000.0 / it.frameRate).toLong() } ?: 0L
      }
    }

  /** Clockwise rotation in degrees of the shown frame. */
  var rotation = 0
    private set

  /** Crop of the decoded frame, in pixels from each side. */
  var cropLeft = 0f
  var cropTop = 0f
  var cropRight = 0f
  var cropBottom = 0f

  /** True if the last seek or update put a new frame on the texture. */
  var hasFrameChanged = false
    private set

  @Volatile
  private var frameTimeInNano = -1L
  private var frameDurationInNano = 0L

  private var surfaceTexture: SurfaceTexture? = null
  private var surface: Surface? = null
  private var extractor: MediaExtractor? = null
  private var decoder: MediaCodec? = null
  private var decoderFailed = false
  private var inputDone = false
  private var outputDone = false
  private val frameLock = Object()
  private var frameAvailable = false

  /** The presentation time of the shown frame in nanoseconds, -1 before the first. */
  fun timestampInNano() = frameTimeInNano

  override fun isReady() = super.isReady() && frameTimeInNano >= 0

  override fun onFrameAvailable(texture: SurfaceTexture) {
    synchronized(frameLock) {
      frameAvailable = true
      frameLock.notifyAll()
    }
  }

  private fun decoder(): MediaCodec? {
    decoder?.let { return it }
    val source = videoSource ?: return null
    if (decoderFailed) return null
    try {
      val extractor = (source.createMediaExtractor() ?: throw IllegalStateException("no video track")).also { this.extractor = it }
      val format = extractor.getTrackFormat(source.fetchFormatInfo()!!.trackIndex)
      val surfaceTexture = ThreadUtils.glThread().runSynchronously {
        allocateTextureOnGPU()
        onTextureUploaded()
        SurfaceTexture(glTextureId).also { it.setOnFrameAvailableListener(this) }
      }
      this.surfaceTexture = surfaceTexture
      val surface = Surface(surfaceTexture).also { surface = it }
      MediaCodec.createDecoderByType(format.getString(android.media.MediaFormat.KEY_MIME)!!).also { decoder = it }.apply {
        configure(format, surface, null, 0)
        start()
      }
      inputDone = false
      outputDone = false
    } catch (e: Exception) {
      Log.e("GlVideoTexture", "Can't decode $source", e)
      releaseResources()
      decoderFailed = true
    }
    return decoder
  }

  /**
   * Shows the frame at [timeInNanoseconds]; with [precise] false, the key frame before it is
   * enough. Decodes on from the shown frame when that is less than a second before.
   */
  @JvmOverloads
  fun seekTo(timeInNanoseconds: Long, precise: Boolean = true) {
    val decoder = decoder() ?: return
    val shown = frameTimeInNano
    if (shown < 0 || timeInNanoseconds < shown || timeInNanoseconds - shown > SEEK_DISTANCE || outputDone) {
      extractor?.seekTo(TimeUnit.NANOSECONDS.toMicros(timeInNanoseconds), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
      decoder.flush()
      inputDone = false
      outputDone = false
    }
    decodeUntil(if (precise) timeInNanoseconds else -1L)
  }

  /** Decodes on to the frame at [timeInNanoseconds]. @return true if a new frame is shown. */
  fun updateFrameAt(timeInNanoseconds: Long): Boolean {
    val shown = frameTimeInNano
    if (shown >= 0 && timeInNanoseconds >= shown && timeInNanoseconds < shown + frameDurationInNano) {
      hasFrameChanged = false
      return false
    }
    if (shown < 0 || timeInNanoseconds < shown) {
      seekTo(timeInNanoseconds)
    } else if (decoder() != null) {
      decodeUntil(timeInNanoseconds)
    }
    return hasFrameChanged
  }

  /** Renders the first frame whose display interval reaches [targetInNano] (any frame for -1). */
  private fun decodeUntil(targetInNano: Long) {
    val decoder = decoder ?: return
    val extractor = extractor ?: return
    val info = MediaCodec.BufferInfo()
    hasFrameChanged = false
    var steps = 0
    while (!outputDone && steps++ < MAX_STEPS) {
      if (!inputDone) {
        val index = decoder.dequeueInputBuffer(TIMEOUT_US)
        if (index >= 0) {
          val size = decoder.getInputBuffer(index)?.let { extractor.readSampleData(it, 0) } ?: -1
          if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            inputDone = true
          } else {
            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
          }
        }
      }
      val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
      if (index >= 0) {
        outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        val time = TimeUnit.MICROSECONDS.toNanos(info.presentationTimeUs)
        val render = info.size > 0 && (targetInNano < 0 || time + frameDurationInNano > targetInNano || outputDone)
        synchronized(frameLock) { frameAvailable = false }
        decoder.releaseOutputBuffer(index, render)
        if (render) {
          synchronized(frameLock) {
            if (!frameAvailable) frameLock.wait(FRAME_WAIT_MS)
          }
          ThreadUtils.glThread().runSynchronously { surfaceTexture?.updateTexImage() }
          frameTimeInNano = time
          hasFrameChanged = true
          return
        }
      }
    }
  }

  /** Drops the shown frame and the decoder; the texture stays. */
  open fun clear() {
    releaseResources()
  }

  /** Releases the decoder, its extractor and its surface. */
  fun releaseResources() {
    try {
      decoder?.stop()
    } catch (e: Exception) {
      Log.w("GlVideoTexture", "stop failed", e)
    }
    decoder?.release()
    decoder = null
    extractor?.release()
    extractor = null
    surface?.release()
    surface = null
    surfaceTexture?.release()
    surfaceTexture = null
    decoderFailed = false
    frameTimeInNano = -1L
    hasFrameChanged = false
  }

  override fun onRelease() {
    releaseResources()
    super.onRelease()
  }

  private companion object {
    const val TIMEOUT_US = 10_000L
    const val FRAME_WAIT_MS = 500L
    const val MAX_STEPS = 10_000
    val SEEK_DISTANCE = TimeUnit.SECONDS.toNanos(1)
  }
}

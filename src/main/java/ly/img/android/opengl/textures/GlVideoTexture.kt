package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A texture showing frames of a video: MediaCodec decodes the video track of [videoSource] into a
 * SurfaceTexture on this (external) texture. All calls run on the GL thread; [seekTo] and
 * [updateFrameAt] decode up to the frame at the given time (nanoseconds of the source).
 */
open class GlVideoTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {

  /** The video shown; a new one drops the decoder of the old. */
  @set:JvmName("assignVideoSource")
  var videoSource: VideoSource? = null
    set(value) {
      if (value != field) {
        releaseResources()
        field = value
        value?.fetchFormatInfo()?.let {
          width = it.width
          height = it.height
          rotation = it.rotation
          frameDurationInNano = (1_000_000_000 / it.frameRate.coerceAtLeast(1.0)).toLong()
        }
      }
    }

  /** Clockwise rotation of the frames in degrees. */
  var rotation = 0
    private set

  var cropLeft = 0
    private set
  var cropTop = 0
    private set
  var cropRight = 0
    private set
  var cropBottom = 0
    private set

  /** True when the last seek or update showed another frame. */
  var hasFrameChanged = false
    private set

  /** True when a frame was decoded into the texture. */
  @get:JvmName("hasFrame")
  val isReady: Boolean
    get() = frameTimeInNano >= 0

  private var frameTimeInNano = -1L
  private var frameDurationInNano = 33_333_333L
  private var extractor: MediaExtractor? = null
  private var codec: MediaCodec? = null
  private var surfaceTexture: SurfaceTexture? = null
  private var surface: Surface? = null
  private var inputDone = false
  private val frameLock = Object()
  private var frameAvailable = false

  fun setVideoSource(source: VideoSource?) {
    videoSource = source
  }

  fun width() = width
  fun height() = height
  fun rotation() = rotation

  /** Presentation time of the shown frame, -1 before the first. */
  fun timestampInNano() = frameTimeInNano

  override fun isReady() = isReady

  override fun loadTexture(): Boolean {
    allocateTextureOnGPU()
    onTextureUploaded()
    return true
  }

  /**
   * Shows the frame at [timeInNano]; the decoder seeks to the key frame before it when the time
   * lies behind the shown frame, far ahead of it, or when [force] is set.
   */
  @JvmOverloads
  fun seekTo(timeInNano: Long, force: Boolean = false) {
    val extractor = ensureDecoder() ?: return
    if (force || timeInNano < frameTimeInNano || timeInNano > frameTimeInNano + SEEK_AHEAD_IN_NANO) {
      extractor.seekTo(timeInNano / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
      codec?.flush()
      inputDone = false
    }
    hasFrameChanged = decodeUntil(timeInNano)
  }

  /** Decodes forward to the frame at [timeInNano]; true when another frame is shown. */
  fun updateFrameAt(timeInNano: Long): Boolean {
    if (ensureDecoder() == null) return false
    seekTo(timeInNano)
    return hasFrameChanged
  }

  /** Forgets the shown frame and the source. */
  open fun clear() {
    videoSource = null
    frameTimeInNano = -1
  }

  /** Stops and frees the decoder (the texture stays). */
  fun releaseResources() {
    try {
      codec?.stop()
    } catch (e: IllegalStateException) {
      // already stopped
    }
    codec?.release()
    extractor?.release()
    surface?.release()
    surfaceTexture?.release()
    codec = null
    extractor = null
    surface = null
    surfaceTexture = null
    frameTimeInNano = -1
  }

  override fun onRelease() {
    releaseResources()
    super.onRelease()
  }

  private fun ensureDecoder(): MediaExtractor? {
    extractor?.let { return it }
    val source = videoSource ?: return null
    val info = source.fetchFormatInfo() ?: return null
    return try {
      val extractor = source.createMediaExtractor() ?: return null
      extractor.selectTrack(info.trackIndex)
      val format = extractor.getTrackFormat(info.trackIndex)
      readCrop(format)
      if (glTextureId == 0) loadTexture()
      val texture = SurfaceTexture(glTextureId)
      texture.setOnFrameAvailableListener({
        synchronized(frameLock) {
          frameAvailable = true
          frameLock.notifyAll()
        }
      }, frameHandler)
      val surface = Surface(texture)
      val codec = MediaCodec.createDecoderByType(info.mimeType)
      codec.configure(format, surface, null, 0)
      codec.start()
      this.extractor = extractor
      this.codec = codec
      this.surfaceTexture = texture
      this.surface = surface
      inputDone = false
      extractor
    } catch (e: Exception) {
      Log.e(TAG, "Video decoder could not start", e)
      releaseResources()
      null
    }
  }

  private fun readCrop(format: MediaFormat) {
    if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
      cropLeft = format.getInteger("crop-left")
      cropRight = (width - 1 - format.getInteger("crop-right")).coerceAtLeast(0)
    }
    if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
      cropTop = format.getInteger("crop-top")
      cropBottom = (height - 1 - format.getInteger("crop-bottom")).coerceAtLeast(0)
    }
  }

  /** Feeds and drains the codec until the frame for [timeInNano] is rendered; true when one was. */
  private fun decodeUntil(timeInNano: Long): Boolean {
    val extractor = extractor ?: return false
    val codec = codec ?: return false
    val info = MediaCodec.BufferInfo()
    var rendered = false
    // Bounded, so a stream that stops giving frames cannot hold the GL thread.
    for (step in 0 until MAX_DECODE_STEPS) {
      if (!inputDone) {
        val inputIndex = codec.dequeueInputBuffer(TIMEOUT_IN_US)
        if (inputIndex >= 0) {
          val buffer = codec.getInputBuffer(inputIndex) ?: break
          val size = extractor.readSampleData(buffer, 0)
          if (size < 0) {
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            inputDone = true
          } else {
            codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
            extractor.advance()
          }
        }
      }
      val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_IN_US)
      if (outputIndex >= 0) {
        val frameTime = info.presentationTimeUs * 1000
        val isLast = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
        val show = frameTime + frameDurationInNano > timeInNano || isLast
        codec.releaseOutputBuffer(outputIndex, show && info.size > 0)
        if (show) {
          if (info.size > 0 && awaitFrame()) {
            rendered = frameTime != frameTimeInNano
            frameTimeInNano = frameTime
          }
          break
        }
      } else if (inputDone && outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
        break
      }
    }
    return rendered
  }

  private fun awaitFrame(): Boolean {
    synchronized(frameLock) {
      val end = System.currentTimeMillis() + FRAME_WAIT_IN_MS
      while (!frameAvailable && System.currentTimeMillis() < end) frameLock.wait(5)
      if (!frameAvailable) return false
      frameAvailable = false
    }
    surfaceTexture?.updateTexImage()
    return true
  }

  companion object {
    private const val TAG = "GlVideoTexture"
    private const val TIMEOUT_IN_US = 10_000L
    private const val MAX_DECODE_STEPS = 500
    private const val FRAME_WAIT_IN_MS = 100L
    /** Frames closer ahead than this are decoded to instead of seeking. */
    private const val SEEK_AHEAD_IN_NANO = 2_000_000_000L

    /** Frame-available callbacks arrive here, not on the (maybe busy) main looper. */
    private val frameHandler by lazy { Handler(HandlerThread("GlVideoFrames").apply { start() }.looper) }
  }
}

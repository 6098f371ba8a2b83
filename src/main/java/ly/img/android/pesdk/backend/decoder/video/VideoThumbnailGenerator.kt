/*
 * Generates thumbnail bitmaps of video frames on a dedicated handler thread, sharing one GL video
 * decoder. Callers get the shared instance through the companion, queue FrameRequests, and receive
 * a callback once the frame has been decoded, scaled and read back. Requests are grouped per video
 * source in time-ordered maps guarded by requestLock. Queuing a request wakes the handler, whose
 * loop drains all groups and prefers the next request at or after the decoder's current position.
 * The GL capture sits in a cache guarded by captureCacheLock and is created on the GL thread when
 * needed; its own releaseLock turns calls after release into no-ops.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20.GL_LINEAR
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import ly.img.android.pesdk.utils.DimenUtils
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVideoTexture
import java.io.Closeable
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MixBufferCache
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import numbers.floatAtLeast
import pixelbuffer.PixelBufferUtils
import lifecycle.Releasable

/**
 * Video Thumbnail generation helper.
 */
class VideoThumbnailGenerator private constructor() : Releasable {

  /**
   * Runs on the handler thread and handles one request per pass until no group is left. Groups are
   * read and changed only under requestLock, while decoding runs outside it, so new requests can
   * be queued in the meantime. Returning false lets the Handler go on to its own handleMessage.
   */
  private val processRequests: (Message) -> Boolean = {
    var frameRequests: TreeMap<Long, FrameRequest>?
    while (requestLock.withLock {
        frameRequests = requestsPerSource.firstOrNull()
        frameRequests != null
      }
    ) {
      val capture = captureInstance
      if (capture == null) {
        break
      }
      // Takes the first request at or after the frame the decoder currently shows, so decoding
      // moves forward rather than seeking back. Only when every pending time lies earlier does it
      // fall back to the earliest one. Example: with the decoder at 2 s and requests at 1 s and 3
      // s, the 3 s request is taken.
      val taken = requestLock.withLock {
        frameRequests?.ceilingEntry(capture.presentationTimeInNano)
            ?: frameRequests?.firstEntry()
      } ?: continue

      val request = taken.value
      // Canceled requests skip decoding; they and captures that return null both end with
      // NOTHING_BITMAP.
      val bitmap = (if (!request.canceled) {
        capture.getThumbnail(
          request.videoSource,
          request.timeInNanoseconds,
          request.width,
          request.height
        )
      } else null) ?: BitmapUtils.NOTHING_BITMAP

      val delivered = requestLock.withLock {
        request.result = bitmap
        // The map may by now hold a newer request for the same time that replaced this one. That
        // request is removed and also gets the result, and a group left empty is dropped from the
        // list.
        val current = frameRequests?.remove(request.timeInNanoseconds) ?: request
        current.result = bitmap
        if (frameRequests?.isEmpty() == true)
          frameRequests?.let { requestsPerSource.remove(it) }
        current
      }
      // The callback runs outside the lock, so it can queue new requests without blocking.
      if (!delivered.canceled)
        delivered.triggerCallback()
    }


    false
  }
  /**
   * Fair lock guarding requestsPerSource and every map inside it.
   */
  private val requestLock = ReentrantLock(true)
  private var requestsPerSource: LinkedList<TreeMap<Long, FrameRequest>> = LinkedList()


  private var frameProcessorThread: HandlerThread
  private var frameProcessorHandler: Handler? = null
  private val captureCacheLock = ReentrantLock()
  private var captureReference =
    MixBufferCache<GlVideoCapture> { it.freeUp(false) }

  /**
   * Marks the cached capture as in use and returns it. If the cache holds none, for example after
   * onRelease cleared it, a new GlVideoCapture is created synchronously on the GL thread.
   */
  private val captureInstance: GlVideoCapture?
    get() = captureCacheLock.withLock {
      captureReference.holder.inUse = true
      val instanceRef = captureReference.holder.cache
      instanceRef.value ?: run {
        instanceRef.value?.let { instanceRef.onRelease(it) }
        instanceRef.value = ThreadUtils.glThread().runSynchronously { GlVideoCapture() }
        instanceRef.value
      }
    }

  init {
    frameProcessorThread = HandlerThread("video decoder")
    frameProcessorThread.start()
    frameProcessorHandler =
      Handler(frameProcessorThread.looper, processRequests)
  }

  /**
   * One pending message is enough because a single run of processRequests drains the whole queue.
   */
  private fun triggerProcessing() {
    frameProcessorHandler?.run {
      if (!hasMessages(0)) {
        sendEmptyMessage(0)
      }
    }
  }

  protected fun finalize() {
    internalRelease()
  }

  override fun release() {
    singletonReference.release()
  }

  /**
   * Runs when the shared reference is released, and from finalize. It releases the cached capture
   * and lets the thread finish queued messages before quitting.
   */
  internal fun internalRelease() {
    captureReference.release()
    frameProcessorThread.quitSafely()
  }

  /**
   * Width defaults to 512 and height to width; closing the returned Closeable cancels the request.
   */
  @JvmOverloads
  fun requestThumbnail(videoSource: VideoSource,
                       timeInNanoseconds: Long,
                       width: Int = 512,
                       height: Int = width,
                       payload: Long = 0,
                       callback: FrameRequest.() -> Unit): Closeable {
    return FrameRequest(
        videoSource, timeInNanoseconds, width, height,
        callback = callback,
        payload = payload
    ).also { requestThumbnail(it) }
  }

  fun requestThumbnail(request: FrameRequest) {
    requestLock.withLock {
      // Groups are matched by the source of their first entry. A new source gets a new group at
      // the end of the list, so sources are served in order of first arrival.
      val map =
        requestsPerSource.find { it.firstEntry()?.value?.videoSource == request.videoSource }
            ?: TreeMap<Long, FrameRequest>().also { requestsPerSource.add(it) }
      // A request with the same source and time replaces the queued one under that key.
      val replaced = map.put(request.timeInNanoseconds, request)
      if (replaced != null) {
        // A second request for the same frame with another callback is chained through
        // pairRequest of the queued one, so both callbacks fire and both get the result.
        if (replaced.callback != request.callback)
          request.pairRequest = replaced
        else
          request.canceled = false
      }
    }
    triggerProcessing()
  }

  /**
   * Video thumbnail generation reference.
   */
  class FrameRequest(val videoSource: VideoSource, val timeInNanoseconds: Long,
                     width: Int, height: Int,
                     internal var callback: (FrameRequest.() -> Unit)?,
                     internal var pairRequest: FrameRequest? = null, var payload: Long = 0
  ) : Closeable {

    /**
     * With a paired request, the size is the larger of the two, so one decode serves both; if this
     * request is canceled, the paired size is used alone. Example: this 256 and paired 512 gives
     * 512.
     */
    val width: Int = width
      get() {
        return pairRequest?.let {
          if (canceled) it.width else max(it.width, field)
        } ?: field
      }

    val height: Int = height
      get() {
        return pairRequest?.let {
          if (canceled) it.height else max(it.height, field)
        } ?: field
      }

    /**
     * When paired, the request counts as canceled only if both it and the paired one are.
     */
    var canceled = false
      get() {
        return pairRequest?.let { it.canceled && field } ?: field
      }

    /**
     * Setting the result passes it down the whole chain of paired requests.
     */
    var result: Bitmap = BitmapUtils.NOTHING_BITMAP
      set(value) {
        field = value
        pairRequest?.result = value
      }

    override fun close() {
      canceled = true
    }

    /**
     * Equality uses only source and time, the same fields that locate a request in the queue.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != FrameRequest::class.java) return false

      other as FrameRequest

      if (videoSource != other.videoSource) return false
      if (timeInNanoseconds != other.timeInNanoseconds) return false

      return true
    }

    override fun hashCode(): Int {
      var result = videoSource.hashCode()
      result = 31 * result + timeInNanoseconds.hashCode()
      return result
    }

    internal

    /**
     * Callbacks fire from the oldest pairing first, and each callback is cleared after running so
     * it fires only once.
     */
    fun triggerCallback() {
      pairRequest?.triggerCallback()
      if (!canceled) {
        callback!!.invoke(this)
        callback = null
      }
    }
  }

  /**
   * Wraps a video texture and an offscreen framebuffer texture on its own GL context. Once
   * onRelease has run, releaseLock ensures that seeking, setting the source and reading bitmaps do
   * nothing.
   */
  private inner class GlVideoCapture : GlContextBase() {
    private var currentVideoSource: VideoSource? = null
    var isNotReleased = true
    val releaseLock = ReentrantLock(true)
    val bufferCache = MixBufferCache<ByteBuffer>()
    val videoTexture = GlVideoTexture().apply { setFilter(GL_LINEAR) }
    val copyTexture = GlFrameBufferTexture().apply { setFilter(GL_LINEAR) }

    fun ensureSource(source: VideoSource) {
      releaseLock.withLock {
        if (isNotReleased) {
          currentVideoSource = source
          videoTexture.videoSource = source
        }
      }
    }

    /**
     * Fits the frame inside maxWidth × maxHeight while keeping its aspect ratio, scaling along the
     * side that overshoots more. Example: 1920×1080 into 512×512 gives ratios 3.75 and about 2.11,
     * so the result is 512×288. Divisors are at least 1, so a zero limit causes no division by
     * zero. Returns null after release.
     */
    fun getBitmap(maxWidth: Int, maxHeight: Int): Bitmap? {
      return ThreadUtils.glThread().runSynchronously {
        return@runSynchronously releaseLock.withLock {
          if (isNotReleased) {
            val targets = intArrayOf(videoTexture.width, videoTexture.height)
            if (targets[0] > maxWidth || targets[1] > maxHeight) {
              if (targets[0] / maxWidth.floatAtLeast(1f) >= targets[1] / maxHeight.floatAtLeast(1f)) {
                val sourceWidth = targets[0]
                targets[0] = maxWidth
                targets[1] = DimenUtils.roundToInt((targets[1] * maxWidth) / sourceWidth.toDouble())
              } else {
                val sourceHeight = targets[1]
                targets[1] = maxHeight
                targets[0] = DimenUtils.roundToInt((targets[0] * maxHeight) / sourceHeight.toDouble())
              }
            }
            // For a rotation of 90 or 270 degrees, the target size and the source rectangle swap
            // their sides.
            val rect = if (videoTexture.rotation % 180 != 0) {
              copyTexture.setSize(targets[1], targets[0])
              MultiRect.obtain(
                  0, 0, videoTexture.height, videoTexture.width)
            } else {
              copyTexture.setSize(targets[0], targets[1])
              MultiRect.obtain(
                  0, 0, videoTexture.width, videoTexture.height)
            }
            copyTexture.drawTexture(videoTexture, rect, clearColor = Color.BLACK)
            rect.recycle()
            PixelBufferUtils.toBitmap(copyTexture.readBuffer(bufferCache))
          } else null
        }
      }
    }

    val presentationTimeInNano: Long
      get() {
        return videoTexture.timestampInNano()
      }

    /**
     * Sets the source, seeks and reads a bitmap. If the current source changed in the meantime,
     * the call is retried, and an exception during that retry yields null.
     */
    fun getThumbnail(source: VideoSource, timeInNanoseconds: Long,
                     width: Int, height: Int): Bitmap? {
      ensureSource(source)
      waitForNextFame(timeInNanoseconds)
      return getBitmap(width, height).let {
        if (source != currentVideoSource) {
          try {
            getThumbnail(source, timeInNanoseconds, width, height)
          } catch (exception: Exception) {
            null
          }
        } else it
      }
    }

    /**
     * Under releaseLock, marks the capture as released so later calls do nothing, then frees the
     * GL resources of both textures.
     */
    override fun onRelease() {
      releaseLock.withLock {
        isNotReleased = false
        captureCacheLock.withLock {
          // Only forgets this capture: releasing the cache would release this capture again.
          if (captureReference.holder.cache.value === this) {
            captureReference.holder.cache.value = null
          }
        }
        videoTexture.releaseGlContext()
        copyTexture.releaseGlContext()
      }
    }

    fun waitForNextFame(timeInNanoseconds: Long) {
      releaseLock.withLock {
        if (isNotReleased)
          videoTexture.seekTo(timeInNanoseconds)
      }
    }
  }


  companion object {
    /**
     * Referential instance.
     */
    private
    /**
     * Shared instance counted by acquire and release, with internalRelease handed over as its
     * release action.
     */
    val singletonReference =
      ResettableLazy<VideoThumbnailGenerator>(
          onRelease = VideoThumbnailGenerator::internalRelease,
          init = { VideoThumbnailGenerator() }
      )

    /**
     * Increase usage counter.
     * Call [release] to decrease counting.
     *
     * @return instance
     */
    fun acquire(): VideoThumbnailGenerator {
      singletonReference.acquire()
      return singletonReference.value
    }
  }
}

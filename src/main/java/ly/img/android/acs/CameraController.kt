/*
 * Shared camera controller built on the CameraX ProcessCameraProvider, where every camera action
 * waits for the provider future through onProviderReady and runs on the main executor.
 * bindUseCases binds a preview and records which lens the selector picked. attachOutputListener
 * later unbinds everything and binds a one-off ImageCapture to that lens, writing the photo into a
 * stream opened from the listener's Uri; CaptureCallback then closes the stream, reports to the
 * listener and unbinds the capture. Orientation and preview size arrive through
 * orientationListener and are pushed, under a fair lock, to weakly held change listeners, while
 * focus requests go to the bound camera and end in a focusListener callback.
 */
package ly.img.android.acs

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import camera.CameraFacing
import camera.FlashMode
import java.io.OutputStream
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.utils.MixBufferCache
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider

@Suppress("BlockingMethodInNonBlockingContext") class CameraController private constructor(
    context: Context
) {
  /**
   * Requested once per controller; requireCameraProvider calls get() on it, which blocks until it
   * completes, so provider work is routed through onProviderReady.
   */
  private val cameraProviderFuture = ProcessCameraProvider.getInstance(context)


  val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
  /**
   * Fair lock that guards listeners; taken by orientationListener, addChangeListener and
   * removeChangeListener.
   */
  private val lock = ReentrantLock(true)
  /**
   * Starts at 1024x1024 and is mutated in place by orientationListener, so any holder of this
   * reference, such as CameraView.attachPreview, sees the latest size.
   */
  @get:Synchronized val previewResolution = PreviewSize(1024, 1024)

  var orientation: Int = 0
  /**
   * Camera returned by the last successful bindUseCases; while null, startFocus does nothing.
   */
  private var cameraControl: Camera? = null

  // Stores the new orientation and preview size and forwards them to all change listeners.
  val orientationListener: (orientation: Int, width: Int, height: Int) -> Unit =
      { orientation, width, height ->
        this.orientation = orientation
        previewResolution.width = width
        previewResolution.height = height
        lock.withLock {
          // Copies the keys before iterating so a listener that adds or removes listeners from its
          // callback cannot break the iteration with a ConcurrentModificationException.
          listeners.keys.toList().forEach {
            it.onPreviewChanged(orientation, width, height)
          }
        }
      }

  /**
   * Used as a weak set: values are always null, and an entry disappears once its listener is no
   * longer strongly referenced elsewhere.
   */
  private val listeners = WeakHashMap<PreviewChangeListener, Any?>()

  private val valueHolder: MixBufferCache<Preview> = MixBufferCache<Preview> { }

  @Synchronized fun getFlashMode(): FlashMode {
    return flashMode
  }

  private var flashMode: FlashMode = FlashMode.OFF

  /**
   * Returns the stored mode, which after applyFlashMode equals the argument.
   */
  @Synchronized fun setFlashMode(flashMode: FlashMode): FlashMode {
    applyFlashMode(flashMode)
    return this.flashMode
  }

  /**
   * The new mode applies to the next capture, because takePicture reads getFlashMode when it
   * configures the ImageCapture.
   */
  fun applyFlashMode(flashMode: FlashMode) {
    this.flashMode = flashMode

    notifyBinder()
  }

  private fun notifyBinder() {
    // Without a binder, flash changes are only stored.
    binder?.onControllerAttached(this)
  }

  private var cameraFacing = CameraFacing.BACK

  val isFrontCamera: Boolean
    get() = cameraFacing == CameraFacing.FRONT

  private var outputListener: CameraView.OutputListener? = null
  private var captureStream: OutputStream? = null
  fun attachOutputListener(
      lifecycleOwner: LifecycleOwner, outputListener: CameraView.OutputListener?
  ) {
    // Only one capture runs at a time: further calls are ignored until finishCapture, or a missing
    // output Uri, clears outputListener again.
    if (this.outputListener != null) {
      return
    }
    this.outputListener = outputListener
    takePicture(lifecycleOwner)
  }

  /**
   * The lock covers only scheduling; the block itself runs later on the main executor once the
   * provider is ready.
   */
  @Synchronized private fun takePicture(lifecycleOwner: LifecycleOwner) {
    onProviderReady {
      // Reuses the lens recorded by bindUseCases; any other facing value falls back to the front
      // camera.
      val cameraSelector = when (cameraFacing) {
        CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        else -> CameraSelector.DEFAULT_FRONT_CAMERA
      }
      val capture = ImageCapture.Builder().build()
      // This also unbinds the preview bound by bindUseCases, leaving the capture as the only bound
      // use case.
      requireCameraProvider().unbindAll()
      requireCameraProvider().bindToLifecycle(lifecycleOwner, cameraSelector, capture)

      // flash mode values of the capture use case: auto = 0, on = 1, off = 2
      capture.setFlashMode(
          when (getFlashMode()) {
            FlashMode.ON -> 1
            FlashMode.OFF -> 2
            FlashMode.AUTO -> 0
          }
      )
      // A listener without an output Uri is dropped without any callback, so the next
      // attachOutputListener call can start a capture.
      outputListener?.let { outputListener ->
        outputListener.outputUri?.let { outputUri ->

          audio.UriStreams.openOutputStream(outputUri)!!.let {
            // Kept so that CaptureCallback can close the stream once the image is saved or has
            // failed.
            captureStream = it
            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(it).build()
            capture.takePicture(
                outputFileOptions, mainExecutor, CaptureCallback(this, capture, outputUri)
            )
          }
        } ?: run { this.outputListener = null }
      }
    }
  }

  fun bindUseCases(
      lifecycleOwner: LifecycleOwner, preview: Preview, cameraSelector: CameraSelector
  ) {
    // Only the two default selectors are recognised, and any other selector counts as BACK; for
    // example, DEFAULT_FRONT_CAMERA makes isFrontCamera true and later captures use the front
    // lens.
    cameraFacing = when (cameraSelector) {
      CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
      CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
      else -> CameraFacing.BACK
    }
    onProviderReady { cameraProvider ->
      try {
        cameraProvider.unbindAll()
        cameraControl = cameraProvider.bindToLifecycle(
            lifecycleOwner, cameraSelector, preview
        )
      } catch (exc: Exception) {
        // Binding errors are logged and not rethrown, so callers get no failure signal.
        Log.e("IMGLY Camera", "Use case binding failed", exc)
      }
    }
  }

  /**
   * Told about each flash mode change through onControllerAttached.
   */
  var binder: CameraController.CameraBinder? = null

  fun addChangeListener(listener: PreviewChangeListener) {
    lock.withLock {
      listeners.put(listener, null)
    }
  }

  fun removeChangeListener(listener: PreviewChangeListener) {
    lock.withLock {
      listeners.remove(listener)
    }
  }

  /**
   * Each call adds one listener to the future; the callback runs on the main thread once the
   * provider is available, even if it already was.
   */
  fun onProviderReady(runnable: (cameraProvider: ProcessCameraProvider) -> Unit) {
    cameraProviderFuture.addListener(
        { runWithProvider(runnable, this) }, mainExecutor
    )
  }

  interface CameraBinder {
    fun onControllerAttached(controller: CameraController)
  }

  interface FocusListener {
    fun onFocusResult(
        success: Boolean, cameraController: CameraController
    )
  }

  var focusListener: CameraController.FocusListener? = null

  /**
   * Does nothing until a camera has been bound; when the focus future completes,
   * notifyFocusFinished reports to focusListener whatever the outcome.
   */
  @Synchronized fun startFocus(weight: FocusMeteringAction) {
    val cameraInfo = cameraControl?.cameraControl
    cameraInfo?.let {
      val future = it.startFocusAndMetering(weight)
      future.addListener({ notifyFocusFinished(this) }, mainExecutor)
    }
  }

  private fun requireCameraProvider() = cameraProviderFuture.get()

  /**
   * Equality compares width and height. Because both are mutable, the hash changes whenever they
   * are updated; for example, 1920x1080 hashes to 1920*32713+1080 = 62810040.
   */
  inner class PreviewSize (@JvmField var width: Int, @JvmField var height: Int) {
    override fun equals(obj: Any?): Boolean {
      return obj is PreviewSize && width == obj.width && height == obj.height
    }

    override fun hashCode(): Int {
      return width * 32713 + height
    }
  }

  private class CaptureCallback internal constructor(
      private val controller: CameraController, private val capture: ImageCapture, private val uri: Uri
  ) : ImageCapture.OnImageSavedCallback {

    /**
     * Unbinds only the capture use case and clears outputListener, which allows the next
     * attachOutputListener call.
     */
    private fun finishCapture() {
      controller.requireCameraProvider().unbind(capture)
      controller.outputListener = null
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
      // Closing the stream first finishes the file at the Uri before the listener is told about
      // it; close errors are swallowed.
      runCatching { controller.captureStream?.close() }
      controller.outputListener?.let { _outputListener ->
        _outputListener.onSaved(uri)
      }
      finishCapture()
    }

    override fun onError(exception: ImageCaptureException) {
      runCatching { controller.captureStream?.close() }
      controller.outputListener?.let { _outputListener ->
        _outputListener.onError(exception)
      }
      finishCapture()
    }
  }

  companion object {
    private fun notifyFocusFinished(
        controller: CameraController
    ) {
      // Always reports success, whether or not the focus request succeeded.
      controller.focusListener?.let { it.onFocusResult(true, controller) }
    }

    private fun runWithProvider(
        runnable: (cameraProvider: ProcessCameraProvider) -> Unit, controller: CameraController
    ) {
      val cameraProvider: ProcessCameraProvider = controller.requireCameraProvider()
      runnable(cameraProvider)
    }

    private val sharedHolder = MixBufferCache<CameraController>()
    @JvmStatic @Synchronized fun getInstance(context: Context) = getOrCreate(context)
    /**
     * The context is only used if the cache invokes the factory lambda to build a new controller.
     */
    @Synchronized fun getOrCreate(context: Context) =
        sharedHolder.getOrCreate { CameraController(context) }
  }
}

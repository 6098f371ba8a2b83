package ly.img.android.acs

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import camera.CameraFacing
import camera.FlashMode
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.utils.MixBufferCache
import y.E_2
import y.W_2
import y.X_2
import y.j_2
import y.r0_2

/**
 * Instances come only from getOrCreate, which hands out the one kept in sharedHolder.
 */
@Suppress("BlockingMethodInNonBlockingContext") class CameraController private constructor(
    context: Context
) {
  private val cameraProviderFuture = T.g_2.i.b(context)


  val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
  /**
   * Guards listeners, because a WeakHashMap is not thread-safe; the lock is fair, so waiting
   * threads get it in arrival order.
   */
  private val lock = ReentrantLock(true)
  /**
   * The same object is updated in place, so callers holding it see later sizes.
   */
  @get:Synchronized val previewResolution = PreviewSize(1024, 1024)

  var orientation: Int = 0
  private var cameraControl: j_2? = null

  // Stores the new orientation and preview size and forwards them to all change listeners.
  val orientationListener: (orientation: Int, width: Int, height: Int) -> Unit =
      { orientation, width, height ->
        this.orientation = orientation
        previewResolution.width = width
        previewResolution.height = height
        lock.withLock {
          // Listeners run while the lock is held; since the lock is reentrant, a listener may add
          // or remove listeners on the same thread.
          listeners.entries.forEach {
            it.key.onPreviewChanged(orientation, width, height)
          }
        }
      }

  /**
   * Weak keys drop a listener once nothing else references it; the values are always null.
   */
  private val listeners = WeakHashMap<PreviewChangeListener, Any?>()

  private val valueHolder: MixBufferCache<r0_2> = MixBufferCache<r0_2> { }

  @Synchronized fun getFlashMode(): FlashMode {
    return flashMode
  }

  private var flashMode: FlashMode = FlashMode.OFF

  @Synchronized fun setFlashMode(flashMode: FlashMode): FlashMode {
    applyFlashMode(flashMode)
    return this.flashMode
  }

  fun applyFlashMode(flashMode: FlashMode) {
    this.flashMode = flashMode

    notifyBinder()
  }

  private fun notifyBinder() {
    // The binder is told again after every flash change.
    binder?.onControllerAttached(this)
  }

  private var cameraFacing = CameraFacing.BACK

  val isFrontCamera: Boolean
    get() = cameraFacing == CameraFacing.FRONT

  private var outputListener: CameraView.OutputListener? = null
  fun attachOutputListener(
      lifecycleOwner: LifecycleOwner, outputListener: CameraView.OutputListener?
  ) {
    // Only one capture at a time: later calls are ignored until finishCapture clears the listener.
    if (this.outputListener != null) {
      return
    }
    this.outputListener = outputListener
    takePicture(lifecycleOwner)
  }

  @Synchronized private fun takePicture(lifecycleOwner: LifecycleOwner) {
    onProviderReady {
      val cameraSelector = when (cameraFacing) {
        CameraFacing.BACK -> y.r_2.d
        CameraFacing.FRONT -> y.r_2.c
        else -> y.r_2.c
      }
      val capture = W_2.b_2().e()
      requireCameraProvider().C()
      requireCameraProvider().n(lifecycleOwner, cameraSelector, capture)

      // flash mode values of the capture use case: auto = 0, on = 1, off = 2
      capture.C0(
          when (getFlashMode()) {
            FlashMode.ON -> 1
            FlashMode.OFF -> 2
            FlashMode.AUTO -> 0
          }
      )
      // When there is no listener or its outputUri is null, no picture is taken.
      outputListener?.let { outputListener ->
        outputListener.outputUri?.let { outputUri ->

          audio.UriStreams.accessor.openOutputStream(outputUri)!!.let {
            val outputFileOptions = W_2.g_2.a_2(it).a()
            capture.H0(
                outputFileOptions, mainExecutor, CaptureCallback(this, capture, outputUri)
            )
          }
        }
      }
    }
  }

  fun bindUseCases(
      lifecycleOwner: LifecycleOwner, preview: r0_2, cameraSelector: y.r_2
  ) {
    // Any selector other than the two known ones counts as the back camera.
    cameraFacing = when (cameraSelector) {
      y.r_2.d -> CameraFacing.BACK
      y.r_2.c -> CameraFacing.FRONT
      else -> CameraFacing.BACK
    }
    onProviderReady { cameraProvider ->
      try {
        cameraProvider.C()
        cameraControl = cameraProvider.n(
            lifecycleOwner, cameraSelector, preview
        )
      } catch (exc: Exception) {
        // A failed binding is only logged, and cameraControl keeps its previous value.
        Log.e("IMGLY Camera", "Use case binding failed", exc)
      }
    }
  }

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
   * The runnable runs on the main thread once the provider future completes, and soon after if it
   * already has.
   */
  fun onProviderReady(runnable: (cameraProvider: T.g_2) -> Unit) {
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

  @Synchronized fun startFocus(weight: E_2) {
    // Does nothing until bindUseCases has stored a cameraControl.
    val cameraInfo = cameraControl?.a()
    cameraInfo?.let {
      val future = it.i(weight)
      future.addListener({ notifyFocusFinished(this) }, mainExecutor)
    }
  }

  /**
   * get() blocks until the future completes; the shown callers reach it from provider-ready
   * callbacks.
   */
  private fun requireCameraProvider() = cameraProviderFuture.get()

  inner class PreviewSize (@JvmField var width: Int, @JvmField var height: Int) {
    override fun equals(obj: Any?): Boolean {
      return obj is PreviewSize && width == obj.width && height == obj.height
    }

    override fun hashCode(): Int {
      // For example, 640x480 hashes to 640 * 32713 + 480 = 20936800.
      return width * 32713 + height
    }
  }

  private class CaptureCallback internal constructor(
      private val controller: CameraController, private val capture: W_2, private val uri: Uri
  ) : W_2.f_2 {

    private fun finishCapture() {
      controller.requireCameraProvider().B(capture)
      // Clearing the listener lets the next attachOutputListener start a new capture.
      controller.outputListener = null
    }

    override fun c(outputFileResults: W_2.h_2) {
      controller.outputListener?.let { _outputListener ->
        _outputListener.onSaved(uri)
      }
      finishCapture()
    }

    override fun d(exception: X_2) {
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
      // Success is always reported as true.
      controller.focusListener?.let { it.onFocusResult(true, controller) }
    }

    private fun runWithProvider(
        runnable: (cameraProvider: T.g_2) -> Unit, controller: CameraController
    ) {
      val cameraProvider: T.g_2 = controller.requireCameraProvider()
      runnable(cameraProvider)
    }

    private val sharedHolder = MixBufferCache<CameraController>()
    @JvmStatic @Synchronized fun getInstance(context: Context) = getOrCreate(context)
    /**
     * The context is used to build the controller when sharedHolder has none.
     */
    @Synchronized fun getOrCreate(context: Context) =
        sharedHolder.getOrCreate { CameraController(context) }
  }
}

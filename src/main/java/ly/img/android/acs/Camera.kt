package ly.img.android.acs

import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.lifecycle.LifecycleOwner
import camera.FlashMode

/**
 * The camera as the camera screen sees it: opens the preview, switches the flash and takes
 * pictures through the shared [CameraController].
 */
class Camera private constructor(private val controller: CameraController) {

  interface Callback {
    fun onCameraOpened(camera: Camera)
    fun onCameraError(exception: Exception?)
    fun onPictureTaken(uri: Uri?)
  }

  private var callback: Callback? = null

  val flashMode: FlashMode
    get() = controller.getFlashMode()

  fun setCallback(callback: Callback?) {
    this.callback = callback
  }

  /** Runs [runnable] on the main thread once the camera provider is ready. */
  fun doWhenReady(runnable: () -> Unit) {
    controller.onProviderReady { runnable() }
  }

  fun open(lifecycleOwner: LifecycleOwner, preview: Preview, cameraSelector: CameraSelector) {
    controller.bindUseCases(lifecycleOwner, preview, cameraSelector)
    controller.onProviderReady { callback?.onCameraOpened(this) }
  }

  fun changeFlashMode(flashMode: FlashMode): FlashMode? = controller.setFlashMode(flashMode)

  /** Asks [listener] for the output Uri, captures into it and reports the result to the callback. */
  fun takePicture(lifecycleOwner: LifecycleOwner, listener: CameraView.Listener) {
    val uri = listener.takePictureBlocking()
    controller.attachOutputListener(lifecycleOwner, object : CameraView.OutputListener {
      override val outputUri: Uri? = uri

      override fun onSaved(outputPhotoUri: Uri) {
        callback?.onPictureTaken(outputPhotoUri)
      }

      override fun onError(error: Exception) {
        callback?.onCameraError(error)
      }
    })
  }

  companion object {
    private var instance: Camera? = null

    @JvmStatic @Synchronized fun getInstance(context: Context): Camera =
        instance ?: Camera(CameraController.getOrCreate(context)).also { instance = it }
  }
}

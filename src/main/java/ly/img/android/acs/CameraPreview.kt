package ly.img.android.acs

import android.content.Context
import android.view.View
import androidx.camera.core.Preview

/**
 * The view that shows the camera's preview use case inside [CameraView].
 */
class CameraPreview(context: Context) : View(context), CameraView.Pausable {
  var cameraConfig: Preview? = null
    private set

  var isPaused = true
    private set

  fun setCameraConfig(preview: Preview) {
    cameraConfig = preview
  }

  override fun pause() {
    isPaused = true
  }

  override fun resume() {
    isPaused = false
  }
}

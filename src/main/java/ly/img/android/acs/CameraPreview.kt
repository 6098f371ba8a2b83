package ly.img.android.acs

import android.content.Context
import android.view.View
import androidx.camera.core.Preview

/**
 * The view that shows the camera's preview use case inside [CameraView].
 */
class CameraPreview(context: Context) : View(context), CameraView.Pausable {
  /** The camera is a device: nothing here draws its frames, so the use case is not kept. */
  fun setCameraConfig(preview: Preview) {
  }

  override fun pause() {
  }

  override fun resume() {
  }
}

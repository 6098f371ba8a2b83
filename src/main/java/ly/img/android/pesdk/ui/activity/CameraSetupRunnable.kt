/*
 * Starts the camera once its view has been laid out, choosing the lens from the activity's stored
 * camera state.
 */
package ly.img.android.pesdk.ui.activity

import camera.CameraFacing
import androidx.camera.core.CameraSelector
import ly.img.android.acs.CameraView

class CameraSetupRunnable internal constructor(
        private val view: CameraView,
        private val activity: CameraPreviewActivity
) : Runnable {

    override fun run() {
        // A width of zero means layout has not happened yet, so the runnable reposts itself to the
        // view and retries until the width is positive.
        if (view.width <= 0) {
            view.post(this)
            return
        }

        when (CameraPreviewActivity.cameraStateOf(activity).cameraFacing) {
            // Any facing other than BACK uses the default front camera.
            CameraFacing.BACK -> activity.startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            else -> activity.startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        }
    }
}

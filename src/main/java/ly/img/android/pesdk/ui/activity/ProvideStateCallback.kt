/*
 * When invoked, passes the captured URI from the activity's camera state to the callback, read at
 * call time.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.utils.ThreadUtils

internal class ProvideStateCallback(
        private val callback: ThreadUtils.ResultCallback,
        private val activity: CameraPreviewActivity) : () -> Unit {

    override fun invoke() = callback.onResult(CameraPreviewActivity.cameraStateOf(activity).capturedUri)
}

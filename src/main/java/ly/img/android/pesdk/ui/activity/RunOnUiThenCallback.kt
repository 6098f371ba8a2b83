/*
 * Runs ShowCameraAction on the main thread and reports a null result only after it returns.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.utils.ThreadUtils

internal class RunOnUiThenCallback(
        private val callback: ThreadUtils.ResultCallback,
        val activity: CameraPreviewActivity) : () -> Unit {

    override fun invoke() {
        // The synchronous call blocks, so the callback fires after the action has returned.
        ThreadUtils.runOnMainThreadSync(ShowCameraAction(activity))
        callback.onResult(null)
    }
}

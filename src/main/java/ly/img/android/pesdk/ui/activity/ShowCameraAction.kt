/*
 * Wraps the camera activity's storage permission request as a callable action.
 */
package ly.img.android.pesdk.ui.activity

internal class ShowCameraAction(
        private val activity: CameraPreviewActivity
) : () -> Unit {

    override fun invoke() = activity.requestStoragePermission()
}

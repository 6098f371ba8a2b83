/*
 * Returns a new CropRadiusController with default settings on each call, with no sharing between
 * calls.
 */
package ly.img.android.pesdk.utils

internal object DefaultCropControllerFactory : () -> CropRadiusController {
    override operator fun invoke() = CropRadiusController()
}

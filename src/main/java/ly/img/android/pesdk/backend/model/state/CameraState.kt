/*
 * Holds the camera's runtime state: flash mode and camera facing, both kept in preferences, and
 * the URI a captured picture is written to. The setters and notify methods each dispatch a named
 * "CameraState." event, and the setters store their value first. takePicture reads the
 * CameraSettings state model to pick an output target, sets capturedUri and then calls onSuccess
 * or onError. History is disabled, so isUndoable is false and changes here cannot be undone.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import camera.CameraFacing
import camera.FlashMode
import ly.img.android.sdk.config.ImageFormat
import java.io.File
import java.io.IOException
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.EnumPreference
import ly.img.android.pesdk.utils.GalleryUtils
import ly.img.android.pesdk.utils.Preferences.Preference
import ly.img.android.pesdk.utils.Preferences.PreferenceKey
import ly.img.android.pesdk.utils.BooleanPreference

open class CameraState internal constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Each key carries its own default (HDR off, flash AUTO, back camera), stored as a Preference
     * under the enum constant's name.
     */
    private enum class CameraPreferenceKey(value: Any) : PreferenceKey {
        HDR_ON(false), FLASH_MODE(FlashMode.AUTO), CAMERA_FACING(CameraFacing.BACK);

        override val preference: Preference = Preference(name, value)
    }

    /**
     * Set only by takePicture; for USER_URI it is copied unchanged from CameraSettings.outputUri,
     * which may itself be null.
     */
    var capturedUri: Uri? = null

    private val hdrOnPref = BooleanPreference(CameraPreferenceKey.HDR_ON)
    private val flashModePref = EnumPreference<FlashMode>(CameraPreferenceKey.FLASH_MODE)
    private val cameraFacingPref = EnumPreference<CameraFacing>(CameraPreferenceKey.CAMERA_FACING)
    /**
     * Read from the preference on each access, so it reflects the last setFlashMode or the AUTO
     * default.
     */
    open val flashMode: FlashMode
        get() = flashModePref.get()

    open val cameraFacing: CameraFacing
        get() = cameraFacingPref.get()

    fun isHistoryEnabled(): Boolean {
        return false
    }

    override val isUndoable: Boolean
        get() = isHistoryEnabled()

    /**
     * The preference is written before the event is dispatched, so a listener that reads flashMode
     * inside its handler already sees the new mode; setCameraFacing uses the same order.
     */
    open fun setFlashMode(flashMode: FlashMode) {
        flashModePref.eSet(flashMode)

        dispatchEvent("CameraState.FLASH_MODE")
    }

    open fun setCameraFacing(cameraFacing: CameraFacing) {
        cameraFacingPref.eSet(cameraFacing)

        dispatchEvent("CameraState.CAMERA_FACE_SWITCH")
    }

    open fun notifyFilterPanelClosed() {
        dispatchEvent("CameraState.FILTER_PANEL_CLOSE")
    }

    open fun notifyFilterPanelOpened() {
        dispatchEvent("CameraState.FILTER_PANEL_OPEN")
    }

    open fun notifyPhotoRollOpened() {
        dispatchEvent("CameraState.PHOTO_ROLL_OPEN")
    }

    open fun notifyPhotoRollCanceled() {
        dispatchEvent("CameraState.PHOTO_ROLL_CANCELED")
    }

    open fun notifyPictureTake() {
        dispatchEvent("CameraState.PICTURE_TAKE")
    }

    open fun notifyPictureTaken() {
        dispatchEvent("CameraState.PICTURE_TAKEN")
    }

    open fun notifyReady() {
        dispatchEvent("CameraState.IS_READY")
    }

    override fun describeContents(): Int = 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Resolves capturedUri according to CameraSettings.outputType and then calls exactly one
     * callback.
     */
    open fun takePicture(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {

        // The output choice comes from CameraSettings, so outputType, outputUri, outputFolder and
        // outputName must be set there before this call.
        val opt = getStateModel(CameraSettings::class)

        when(opt.outputType) {
            // A failed temp file creation prints the stack trace and reports onError.
            OutputType.TEMP ->
                try {
                    // Creates an empty file in the default temp directory with an "imgly_" prefix
                    // and a ".jpg" suffix.
                    capturedUri = Uri.fromFile(File.createTempFile("imgly_", ".jpg"))
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    onError()
                }
            OutputType.USER_URI -> {
                capturedUri = opt.outputUri
                onSuccess()
            }
            OutputType.GALLERY_URI -> {
                // A null folder becomes an empty string, and a null name becomes the current time
                // in milliseconds as a decimal string before SaveSettings.outputNameFormatter is
                // applied.
                GalleryUtils.createGalleryUri(activity, ImageFormat.IMAGE_JPEG, opt.outputFolder ?: "", SaveSettings.outputNameFormatter(opt.outputName ?: "${System.currentTimeMillis()}")) {
                    capturedUri = it
                    // The callback picks the path from the URI alone: a null gallery URI leads to
                    // onError, and any other URI leads to onSuccess.
                    if (capturedUri == null)
                        onError()
                    else
                        onSuccess()
                }
            }
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraState> = object : Parcelable.Creator<CameraState> {
            // Rebuilds the state from a Parcel through the internal constructor.
            override fun createFromParcel(source: Parcel): CameraState = CameraState(source)
            override fun newArray(size: Int): Array<CameraState?> = arrayOfNulls(size)
        }
    }
}

package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.acs.LocationProvider
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Settings of the camera.
 */
open class CameraSettings internal constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** This specifies if the Editor should open after the user captured a photo.
     * **Default: true**
     */
    open var doOpenEditorAfterCapture: Boolean by SettingProperty(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** Background color as RGBA components.
     * **Default: black**
     */
    var backgroundColor: FloatArray by SettingProperty(floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** Class of the [LocationProvider] that [createGpsLocationProvider] instantiates.
     * **Default: null**
     */
    private var gpsLocationProviderClass: Class<*>? by SettingProperty(null, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** This is used when [OutputType.GALLERY_URI] is used for output.
     */
    var outputFolder: String? by SettingProperty(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** This is used when [OutputType.GALLERY_URI] is used for output.
     */
    var outputName: String? by SettingProperty(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** This is used when [OutputType.USER_URI] is used for output.
     */
    var outputUri: Uri? by SettingProperty(null, Uri::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /** This specifies where a captured picture is written to.
     * **Default: [OutputType.TEMP]**
     */
    var outputType: OutputType by SettingProperty(OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Camera settings take no part in undo history, so changes are never recorded as revertible
     * steps.
     */
    fun isHistoryEnabled(): Boolean {
        return false
    }

    override val isUndoable: Boolean
        get() = isHistoryEnabled()

    /** The values the settings had when they were bound, which [reset] brings back. */
    private var boundState: SettingsMemento? = null

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        boundState = createMemento()
    }

    /** Returns the settings to the values the camera was opened with. */
    fun reset() {
        boundState?.let { restoreMemento(it) }
    }

    /**
     * Instantiates the configured class through its no-argument constructor and returns null when
     * no class is set or reflection fails. A class that is not a LocationProvider throws
     * ClassCastException, which is not caught here.
     */
    fun createGpsLocationProvider(): LocationProvider? {
        val locationProviderClass = gpsLocationProviderClass
        if (locationProviderClass != null) {
            try {
                // The class must be public and declare an accessible no-argument constructor, or
                // newInstance throws one of the exceptions handled below.
                val locOpject = locationProviderClass.newInstance()
                return locOpject as LocationProvider

            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * No file descriptors are written, so the Parcelable content flags are always zero.
     */
    override fun describeContents(): Int = 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up by reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            // Restores a CameraSettings from the parcel written by ImglySettings.
            override fun createFromParcel(source: Parcel): CameraSettings = CameraSettings(source)
            override fun newArray(size: Int): Array<CameraSettings?> = arrayOfNulls(size)
        }
    }
}

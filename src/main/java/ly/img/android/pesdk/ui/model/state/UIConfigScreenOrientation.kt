package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The screen orientation of the editor: the manifest's, or one that the settings fix. The editor
 * applies it again on each change.
 */
open class UIConfigScreenOrientation : ImglySettings {

    enum class Orientation(val activityOrientation: Int) {
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    var orientation: Orientation by SettingProperty(
        Orientation.MANIFEST,
        Orientation::class.java,
        RevertStrategy.NONE,
        false,
        arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE")
    )

    /** The orientation the manifest requests, once the editor has read it. */
    var manifestOrientation: Int? = null
        private set

    fun initManifestOrientation(orientation: Int) {
        manifestOrientation = orientation
    }

    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UIConfigScreenOrientation> {
            override fun createFromParcel(source: Parcel) = UIConfigScreenOrientation(source)
            override fun newArray(size: Int) = arrayOfNulls<UIConfigScreenOrientation>(size)
        }
    }
}

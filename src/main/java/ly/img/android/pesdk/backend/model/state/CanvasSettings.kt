package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the canvas.
 */
open class CanvasSettings internal constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** If this is true, sprites can be moved without selecting them first.
     *
     * **Default: false**
     */
    var moveSpritesWithoutSelection: Boolean by SettingProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)
    /** If this is true, sprites will be selected automatically.
     *
     *  **Default: true**
     */
    var autoSelectSprites: Boolean by SettingProperty(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Cloning delegates fully to ImglySettings. The two delegated Boolean settings need no extra
     * copying here.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }


    companion object {
        /**
         * Static CREATOR lets Android rebuild CanvasSettings from a parcel via the internal parcel
         * constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CanvasSettings> = object : Parcelable.Creator<CanvasSettings> {
            // The parcel passed here must come from this class's own ImglySettings write, so its
            // settings are restored in the same order.
            override fun createFromParcel(source: Parcel): CanvasSettings = CanvasSettings(source)
            override fun newArray(size: Int): Array<CanvasSettings?> = arrayOfNulls(size)
        }
    }
}

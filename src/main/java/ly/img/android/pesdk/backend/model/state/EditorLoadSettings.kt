package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.DrawableIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Editor settings that depend on the load settings and the load state.
 */
open class EditorLoadSettings : ImglySettings {
    private val loadSettings by lazy { getStateModel(LoadSettings::class.java) }

    private val loadState by lazy { getStateModel(LoadState::class.java) }

    /**
     * Create the settings file.
     */
    constructor() : super() {}

    /**
     * Deserialize a [Parcel].
     *
     * @param parcel the [Parcel] to deserialize
     */
    protected constructor(parcel: Parcel) : super(parcel) {}

    val isPersisted: Boolean
        get() = false

    /**
     * Returns a clone of this object.
     *
     * @return a clone of this object
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        var maxSize: Int = 64

        private val defaultSource: ImageSource = ImageSource.create(DrawableIds.defaultImage)

        /**
         * The [Parcelable.Creator] for the EditorLoadSettings.
         *
         * @see Parcelable
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}

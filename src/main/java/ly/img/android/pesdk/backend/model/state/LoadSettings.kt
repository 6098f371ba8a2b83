package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * LoadSettings can be updated to change the source of the [ly.img.android.pesdk.backend.model.state.LoadState].
 */
open class LoadSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The source to load.
     */
    var source: Uri? by property<Uri?>(null, RevertStrategy.PRIMITIVE, false, "LoadSettings.SOURCE")

    /**
     * Changing the source is never recorded for undo.
     */
    override val isUndoable: Boolean
        get() = false


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }


    companion object {
        /**
         * Creates a uri that describes a video composition.
         *
         * @param width           width
         * @param height          height
         * @param framesPerSecond FPS (frames per second)
         * @return the composition uri
         */
        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            // The query carries width, height and fps as given, with no range check.
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }

        /**
         * Parcelable helper
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings? {
                return LoadSettings(source)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}

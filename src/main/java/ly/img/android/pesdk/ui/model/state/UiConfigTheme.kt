package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The UiConfigTheme class can be used to define a specific theme for the editor.
 * The theme defines the look of all UI elements of the editor.
 */
open class UiConfigTheme : ImglySettings {

    /**
     * Theme that will be used for the complete UI.
     */
    var theme: Int by SettingProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        false,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * {@inheritDoc}
     */
    constructor() : super()

    /**
     * {@inheritDoc}
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Cloning is delegated to ImglySettings. This class adds no state beyond the theme setting.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    companion object {
        /**
         * Creates the [Parcelable.Creator]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            // Uses the protected Parcel constructor, which the creator can reach because it is
            // declared inside the class.
            override fun createFromParcel(source: Parcel): UiConfigTheme? {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}

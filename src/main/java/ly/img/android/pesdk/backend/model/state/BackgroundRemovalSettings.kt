/*
 * Holds a single flag saying whether the background of the edited image is removed. It defaults to
 * false and is kept by the ImglySettings property delegate with the PRIMITIVE revert strategy.
 * CREATOR can rebuild it from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the background of the edited image is removed (the main menu's quick option).
 */
open class BackgroundRemovalSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var removeBackground: Boolean by property(false, RevertStrategy.PRIMITIVE, true, "BackgroundRemovalSettings.REMOVE_BACKGROUND")

    fun toggleRemoveBackground() {
        // Goes through the delegated setter like any plain assignment, so two calls restore the
        // starting value.
        removeBackground = !removeBackground
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings>(size)
        }
    }
}

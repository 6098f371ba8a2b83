package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The focus modes the focus tool offers (FocusOption ids: 0 none, 1 radial, 2 mirrored, 3 linear,
 * 4 gaussian).
 */
open class UiConfigFocus : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    val optionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            for (mode in 0..4) add(FocusOption(mode))
        }
    }

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel) = UiConfigFocus(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFocus>(size)
        }
    }
}

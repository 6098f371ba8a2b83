package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiresources.Icons
import uiresources.Strings

/**
 * The options of the video composition tool: whether videos can be added to the composition, the
 * intent action that picks one, and the tool's quick options.
 */
open class UiConfigComposition : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /** Whether the composition offers to add videos (from the library or a picker). */
    var isAddVideoEnabled: Boolean by SettingProperty(true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf())

    /** The action of the intent that lets the user pick a video to add. */
    var videoPickerIntentAction: String by SettingProperty(Intent.ACTION_GET_CONTENT, String::class.java, RevertStrategy.NONE, false, arrayOf())

    /** Play/pause (0), undo (1) and redo (2), as the composition tool switches on them. */
    val compositionQuickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            SpaceItem.add(
                list = this, groups = listOf(
                    listOf(ToggleOption(0, Strings.pesdk_play_button, ImageSource.create(Icons.imgly_icon_play_pause_option))),
                    listOf(HistoryOption(1, Icons.imgly_icon_undo, false), HistoryOption(2, Icons.imgly_icon_redo, false))
                )
            )
        }
    }

    /** Play/pause (2) and accept (3), as the composition trim tool switches on them. */
    val trimQuickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            SpaceItem.add(
                list = this, groups = listOf(
                    listOf(ToggleOption(2, Strings.pesdk_play_button, ImageSource.create(Icons.imgly_icon_play_pause_option))),
                    listOf(OptionItem(3, Strings.pesdk_common_button_confirm, ImageSource.create(Icons.imgly_icon_confirm)))
                )
            )
        }
    }

    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigComposition>(size)
        }
    }
}

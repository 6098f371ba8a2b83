package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The options of the audio overlay tool: the track categories of its gallery and its quick options.
 */
open class UiConfigAudio : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /** The categories of audio tracks that the gallery offers, in order. */
    val audioTrackLists: DataSourceIdItemList<AudioTrackCategoryItem> by property(RevertStrategy.NONE) {
        DataSourceIdItemList<AudioTrackCategoryItem>()
    }

    /** Play/pause (0) and remove the overlay (1), as the audio overlay options switch on them. */
    val quickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            add(ToggleOption(0, R.string.pesdk_play_button, ImageSource.create(R.drawable.imgly_icon_play_pause_option)))
            add(OptionItem(1, R.string.sticker_option_delete, ImageSource.create(R.drawable.imgly_icon_delete)))
        }
    }

    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAudio> {
            override fun createFromParcel(source: Parcel) = UiConfigAudio(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAudio>(size)
        }
    }
}

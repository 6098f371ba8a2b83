/*
 * Holds the frame tool's UI lists as parcelable settings that isRevertible keeps out of history
 * reverts. Each list's default comes from the block given to property, and each block adds its
 * items in a fixed order, so reordering or swapping items there changes the rows the frame tool is
 * given.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import frame.FrameIcons
import frame.FrameStrings
import framepack.FramePacks
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiresources.UiDrawables

/**
 * The frame tool's options (by the ids the tool switches on: 3 width, 4 opacity, 5 replace), its
 * quick options (0 to front, 2 undo, 1 redo) and the frames the replacement list offers (by the
 * ids of their FrameAssets; by default the bundled pack).
 */
open class UiConfigFrame : ImglySettings {

    /**
     * Creates the settings with the defaults built by the property blocks.
     */
    constructor() : super()

    /**
     * Rebuilds the settings from a parcel; CREATOR calls it.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    var optionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            // Replace is added first, so it leads the option row even though its id, 5, is the
            // highest of the three.
            add(FrameOption(5, FrameStrings.replaceOption, ImageSource.create(FrameIcons.replaceOption)))
            add(FrameOption(3, FrameStrings.widthOption, ImageSource.create(FrameIcons.widthOption)))
            add(FrameOption(4, FrameStrings.opacityOption, ImageSource.create(FrameIcons.opacityOption)))
        }
    }

    var quickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            add(ToggleOption(0, R.string.sticker_option_to_front, ImageSource.create(R.drawable.imgly_icon_to_front)))
            // Sits between the to-front toggle and the two history options.
            add(SpaceFillItem(1))
            add(HistoryOption(2, UiDrawables.undoIcon, false))
            add(HistoryOption(1, UiDrawables.redoIcon, false))
        }
    }

    /**
     * Filled with the frames of the bundled pack, in the order FramePacks.getFramePack returns
     * them; the replacement list offers only what this list holds.
     */
    var frameList: DataSourceIdItemList<FrameItem> by property(RevertStrategy.NONE) {
        DataSourceIdItemList<FrameItem>().apply { addAll(FramePacks.getFramePack()) }
    }

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            // Android recreates the settings from a parcel through the protected constructor.
            override fun createFromParcel(source: Parcel) = UiConfigFrame(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFrame>(size)
        }
    }
}

/*
 * Holds the adjustment tool's settings as two DataSourceArrayList properties, which are lists an
 * ItemListAdapter can follow as they change, plus a lookup by id into the first list. optionList
 * pairs each adjustment id with a title string and an icon. quickOptionList holds a spacer
 * followed by the undo and redo entries. The settings travel in a Parcel: CREATOR hands the parcel
 * to the protected constructor, which leaves the reading to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import adjustment.AdjustmentIcons
import adjustment.AdjustmentStrings
import android.os.Parcel
import android.os.Parcelable
import common.CommonIcons
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiresources.UiDrawables

/**
 * The options of the adjustment tool: which adjustments its list offers (by the ids the tool
 * switches on) and its quick options (undo and redo).
 */
open class UiConfigAdjustment : ImglySettings {

    /**
     * Used when the settings are made in code rather than read from a Parcel.
     */
    constructor() : super()

    /**
     * Protected so that subclasses of this open class can chain it; CREATOR calls it here.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /** The adjustments offered, in list order; 14 resets all of them. */
    val optionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        // Thirteen entries follow, with the ids 3 through 15 appearing exactly once each, so in
        // the default list every id lookup has one match.
        DataSourceArrayList<OptionItem>().apply {
            // The reset entry comes first although its id is 14, because list order and ids are
            // independent.
            add(AdjustOption(14, AdjustmentStrings.pesdk_adjustment_button_reset_title_name, ImageSource.create(CommonIcons.imgly_icon_option_adjust_reset)))
            add(AdjustOption(7, AdjustmentStrings.pesdk_adjustment_button_brightness_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_brightness)))
            add(AdjustOption(5, AdjustmentStrings.pesdk_adjustment_button_contrast_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_contrast)))
            add(AdjustOption(6, AdjustmentStrings.pesdk_adjustment_button_saturation_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_saturation)))
            add(AdjustOption(4, AdjustmentStrings.pesdk_adjustment_button_clarity_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_clarity)))
            add(AdjustOption(11, AdjustmentStrings.pesdk_adjustment_button_shadows_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_shadows)))
            add(AdjustOption(9, AdjustmentStrings.pesdk_adjustment_button_highlights_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_highlights)))
            add(AdjustOption(10, AdjustmentStrings.pesdk_adjustment_button_exposure_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_exposure)))
            add(AdjustOption(3, AdjustmentStrings.pesdk_adjustment_button_gamma_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_gamma)))
            add(AdjustOption(12, AdjustmentStrings.pesdk_adjustment_button_blacks_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_blacks)))
            add(AdjustOption(13, AdjustmentStrings.pesdk_adjustment_button_whites_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_whites)))
            add(AdjustOption(8, AdjustmentStrings.pesdk_adjustment_button_temperature_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_temperature)))
            // Sharpness has the highest id, 15, and also sits last. findOptionById(15) returns
            // this entry, while findOptionById(2) returns null.
            add(AdjustOption(15, AdjustmentStrings.pesdk_adjustment_button_sharpness_title_name, ImageSource.create(AdjustmentIcons.imgly_icon_option_adjust_sharpness)))
        }
    }

    /** Undo (0) and redo (1) of the tool's own steps. */
    val quickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            // The spacer entry is added first, so the undo and redo buttons come after it in the
            // quick option row.
            add(SpaceFillItem(1))
            add(HistoryOption(0, UiDrawables.undoIcon, false))
            add(HistoryOption(1, UiDrawables.redoIcon, false))
        }
    }

    /** The adjustment with this id, null if the list does not offer it. */
    fun findOptionById(id: Int): AdjustOption? = optionList.firstOrNull { it.id == id } as? AdjustOption

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            // Returns an array of nulls of the requested size for Parcelable to fill.
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAdjustment>(size)
        }
    }
}

package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import crop.CropIcons
import crop.CropNames
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.CropResetItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * The crop aspects the transform tool offers (by the ids of the CropAspectAssets in AssetConfig)
 * and when the editor opens that tool by itself at the start.
 */
open class UiConfigAspect : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    enum class ToolShowMode {
        /** The editor never opens the transform tool by itself. */
        SHOW_TOOL_NEVER,
        /** The editor starts in the transform tool. */
        SHOW_TOOL_ALWAYS,
        /** The editor starts in the transform tool when the image does not fit an offered aspect. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED
    }

    var toolShowMode: ToolShowMode by property(ToolShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED)

    /** The reset button, free crop, square and the turnable ratios, in list order. */
    val aspectList: DataSourceIdItemList<CropAspectItem> by property(RevertStrategy.NONE) {
        DataSourceIdItemList<CropAspectItem>().apply {
            add(CropResetItem())
            add(CropAspectItem("imgly_crop_free", CropNames.FREE_CROP_NAME, ImageSource.create(CropIcons.FREE_CROP_ICON)))
            add(CropAspectItem("imgly_crop_1_1"))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_16_9"), CropAspectItem("imgly_crop_9_16")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_4_3"), CropAspectItem("imgly_crop_3_4")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_3_2"), CropAspectItem("imgly_crop_2_3")))
        }
    }

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel) = UiConfigAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAspect>(size)
        }
    }
}

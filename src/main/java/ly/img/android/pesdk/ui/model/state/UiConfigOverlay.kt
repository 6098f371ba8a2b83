/*
 * Keeps the overlay tool's two UI lists as parcelable settings that isRevertible leaves out of
 * history reverts. The overlay list starts with the single "none" entry, so the tool offers
 * nothing else unless more OverlayItems are added to it. The blend mode list is offered in the
 * order built below.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import overlay.OverlayStrings

/**
 * The overlays the overlay tool offers (by the ids of their OverlayAssets; by default only "no
 * overlay") and the blend modes it offers for them.
 */
open class UiConfigOverlay : ImglySettings {

    /**
     * Creates the settings with their default lists.
     */
    constructor() : super()

    /**
     * Restores the settings from a parcel; used by CREATOR.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    var overlayList: DataSourceIdItemList<OverlayItem> by property(RevertStrategy.NONE) {
        DataSourceIdItemList<OverlayItem>().apply {
            // The entry takes both its id and its source from OverlayAsset.NONE, so it stands for
            // that same asset.
            add(OverlayItem(OverlayAsset.NONE.id, R.string.pesdk_overlay_asset_none, OverlayAsset.NONE.overlaySource))
        }
    }

    var blendModeList: DataSourceArrayList<BlendModeItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<BlendModeItem>().apply {
            // Normal comes first and the other eight modes follow in this order; each item pairs a
            // label string with the BlendMode it stands for.
            add(BlendModeItem(OverlayStrings.blendNormal, BlendMode.NORMAL))
            add(BlendModeItem(OverlayStrings.blendOverlay, BlendMode.OVERLAY))
            add(BlendModeItem(OverlayStrings.blendHardLight, BlendMode.HARDLIGHT))
            add(BlendModeItem(OverlayStrings.blendSoftLight, BlendMode.SOFTLIGHT))
            add(BlendModeItem(OverlayStrings.blendMultiply, BlendMode.MULTIPLY))
            add(BlendModeItem(OverlayStrings.blendDarken, BlendMode.DARKEN))
            add(BlendModeItem(OverlayStrings.blendColorBurn, BlendMode.COLORBURN))
            add(BlendModeItem(OverlayStrings.blendScreen, BlendMode.SCREEN))
            add(BlendModeItem(OverlayStrings.blendLighten, BlendMode.LIGHTEN))
        }
    }

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigOverlay> {
            // Android calls this to rebuild the settings from a parcel.
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay>(size)
        }
    }
}

package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ui.R

/**
 * Configuration of the brush tool UI: the colours that the brush colour panel offers.
 */
open class UiConfigBrush : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /** The pipette and the brush colours, in list order. */
    val colorList: DataSourceArrayList<AbstractItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<AbstractItem>().apply {
            add(ColorPipetteItem(R.string.color_pipette))
            add(ColorItem(R.string.color_white, ColorAsset(0xFFFFFFFF.toInt())))
            add(ColorItem(R.string.color_gray, ColorAsset(0xFF7D7D7D.toInt())))
            add(ColorItem(R.string.color_black, ColorAsset(0xFF000000.toInt())))
            add(ColorItem(R.string.color_light_blue, ColorAsset(0xFF66CCFF.toInt())))
            add(ColorItem(R.string.color_blue, ColorAsset(0xFF6686FF.toInt())))
            add(ColorItem(R.string.color_purple, ColorAsset(0xFF8666FF.toInt())))
            add(ColorItem(R.string.color_orchid, ColorAsset(0xFFBD67E3.toInt())))
            add(ColorItem(R.string.color_pink, ColorAsset(0xFFFF65CB.toInt())))
            add(ColorItem(R.string.color_red, ColorAsset(0xFFE75050.toInt())))
            add(ColorItem(R.string.color_orange, ColorAsset(0xFFF28855.toInt())))
            add(ColorItem(R.string.color_gold, ColorAsset(0xFFFECC66.toInt())))
            add(ColorItem(R.string.color_yellow, ColorAsset(0xFFFFF763.toInt())))
            add(ColorItem(R.string.color_lime, ColorAsset(0xFFCBFF65.toInt())))
            add(ColorItem(R.string.color_green, ColorAsset(0xFF9CEF96.toInt())))
            add(ColorItem(R.string.color_aquamarine, ColorAsset(0xFF54FFEA.toInt())))
        }
    }

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel) = UiConfigBrush(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigBrush>(size)
        }
    }
}

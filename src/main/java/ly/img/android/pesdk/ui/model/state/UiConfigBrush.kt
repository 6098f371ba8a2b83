package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.BrushOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import ui.R
import uiresources.UiDrawables

/**
 * Configuration of the brush tool UI: its options, the colours that the brush colour panel offers,
 * the brush colour before one is chosen and the ranges of the size and hardness sliders.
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

    /** The brush options: 1 size, 5 hardness, 4 colour (its icon shows the brush colour). */
    val optionList: DataSourceArrayList<BrushOption> by property(RevertStrategy.NONE) {
        DataSourceArrayList<BrushOption>().apply {
            add(BrushOption(1, R.string.pesdk_brush_button_size, ImageSource.create(R.drawable.imgly_icon_option_brush_size)))
            add(BrushOption(5, R.string.pesdk_brush_button_hardness, ImageSource.create(R.drawable.imgly_icon_option_brush_hardness)))
            add(BrushColorOption(4, BrushSettings.defaultBrushColor))
        }
    }

    /** The quick options: 6 clear (checked while there are strokes), 3 undo, 2 redo. */
    val quickOptionList: DataSourceArrayList<OptionItem> by property(RevertStrategy.NONE) {
        DataSourceArrayList<OptionItem>().apply {
            add(ToggleOption(6, R.string.pesdk_brush_button_clear, ImageSource.create(R.drawable.imgly_icon_delete)))
            add(HistoryOption(3, UiDrawables.undoIcon, false))
            add(HistoryOption(2, UiDrawables.redoIcon, false))
        }
    }

    /** The brush colour until the user chooses one. */
    var defaultBrushColor: Int by property(BrushSettings.defaultBrushColor, RevertStrategy.NONE)

    /** The smallest brush size, relative to the image's longer side. */
    var minimumSize: Float by property(0.001f, RevertStrategy.NONE)

    /** The largest brush size, relative to the image's longer side. */
    var maximumSize: Float by property(0.2f, RevertStrategy.NONE)

    /** The softest brush hardness (0 fades from the centre, 1 is a hard edge). */
    var minimumHardness: Float by property(0f, RevertStrategy.NONE)

    /** The hardest brush hardness. */
    var maximumHardness: Float by property(1f, RevertStrategy.NONE)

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

/*
 * Holds the text tool's UI lists and default colours as parcelable settings. Every value is
 * declared through ImglySettings.ValueImp with its default, its type, RevertStrategy.PRIMITIVE and
 * a true flag. The two colour lists come from separate colorList calls, so each gets its own list
 * and items, and inserting into one leaves the other alone. When the settings are bound, onBind
 * takes the duration option out of optionList unless product is ProductType.VESDK.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.license.ProductType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import ui.R

/**
 * Configuration of the text tool UI: the options of a text layer, the fonts and the colours to
 * pick from, and the colours a new text starts with.
 */
class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The options of a selected text, by the ids TextOptionToolPanel acts on: 1 edit, 2 font,
     * 3 text colour, 4 background colour, 5 alignment, 13 duration (video only).
     */
    val optionList: DataSourceArrayList<OptionItem> by ImglySettings.ValueImp(
        DataSourceArrayList<OptionItem>().also { list ->
            list += TextStickerOption(1, R.string.pesdk_text_button_edit, ImageSource.create(R.drawable.imgly_icon_edit_text))
            // The font option opens the choice among the entries of fontList below.
            list += TextStickerOption(2, R.string.pesdk_text_button_font, ImageSource.create(R.drawable.imgly_icon_font_option))
            list += TextStickerColorOption(3, R.string.pesdk_text_button_color, 0)
            list += TextStickerColorOption(4, R.string.pesdk_text_button_backgroundColor, 0)
            // The alignment option starts at CENTER, the same alignment UiStateText gives a new
            // text.
            list += TextStickerAlignOption(5, R.string.pesdk_text_button_alignment, Paint.Align.CENTER)
            // Id 13 is the one onBind looks for; changing it here without changing onBind would
            // keep the duration option outside the video editor.
            list += TextStickerOption(13, R.string.pesdk_text_button_duration, ImageSource.create(R.drawable.imgly_icon_scissors))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The quick options of a selected text: 0 add a text, 9 delete, 7 flip, 8 to front, 11 undo,
     * 12 redo.
     */
    val quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.ValueImp(
        DataSourceArrayList<OptionItem>().also { list ->
            list += QuickOptionItem(0, R.string.pesdk_text_button_add, ImageSource.create(R.drawable.imgly_icon_add))
            // Delete sits right after add although its id, 9, is higher than flip's 7: the ids and
            // the positions in the row are independent.
            list += QuickOptionItem(9, R.string.pesdk_text_button_delete, ImageSource.create(R.drawable.imgly_icon_delete))
            // The two SpaceFillItems, both with id 1, separate the row into three groups: add and
            // delete, flip and to front, undo and redo.
            list += SpaceFillItem(1)
            list += QuickOptionItem(7, R.string.pesdk_text_button_flip, ImageSource.create(R.drawable.imgly_icon_horizontal_flip))
            list += ToggleOption(8, R.string.pesdk_text_button_bringToFront, ImageSource.create(R.drawable.imgly_icon_to_front))
            list += SpaceFillItem(1)
            // The history items take a drawable resource directly, where the other quick options
            // wrap theirs with ImageSource.create.
            list += HistoryOption(11, R.drawable.vc_option_undo, false)
            list += HistoryOption(12, R.drawable.vc_option_redo, false)
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The fonts to choose from, by the ids of their font assets. */
    val fontList: DataSourceIdItemList<FontItem> by ImglySettings.ValueImp(
        DataSourceIdItemList<FontItem>().also { list ->
            for ((id, name) in DEFAULT_FONTS) list += FontItem(id, name)
        },
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The colours of the text. */
    val foregroundColorList: DataSourceArrayList<AbstractItem> by ImglySettings.ValueImp(
        colorList(),
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The colours behind the text, transparent first. */
    val backgroundColorList: DataSourceArrayList<AbstractItem> by ImglySettings.ValueImp(
        colorList().also { it.add(1, ColorItem(R.string.color_transparent, ColorAsset(0x00000000))) },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The colour of a new text. */
    var defaultTextColor: Int by ImglySettings.ValueImp(
        0xFFFFFFFF.toInt(), Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The background colour of a new text. */
    var defaultBackgroundColor: Int by ImglySettings.ValueImp(
        0x00000000, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Widens clone to public and returns what ImglySettings.clone returns.
     */
    public override fun clone(): Any = super.clone()

    /**
     * super.onBind runs first; the removal of the duration option comes after it.
     */
    override fun onBind() {
        super.onBind()
        // The duration option is only kept for the video editor.
        if (product != ProductType.VESDK) {
            // removeAll drops every item with id 13, so a second one added by a caller goes too;
            // with the defaults the option list shrinks from six entries to five.
            optionList.removeAll { it.id == 13 }
        }
    }

    companion object {
        /**
         * Pairs of font asset id and display name, in list order; the first id is the same as
         * UiStateText's default fontId.
         */
        private val DEFAULT_FONTS = listOf(
            "imgly_font_open_sans_bold" to "Open Sans",
            "imgly_font_aleo_bold" to "Aleo",
            "imgly_font_amaticsc" to "Amatic SC",
            "imgly_font_archivo_black" to "Archivo",
            "imgly_font_carter_one" to "Carter",
            "imgly_font_codystar" to "Codystar",
            "imgly_font_fira_sans_regular" to "Fira Sans",
            "imgly_font_kumar_one_outline" to "Kumar",
            "imgly_font_lobster" to "Lobster",
            "imgly_font_molle" to "Molle",
            "imgly_font_monoton" to "Monoton",
            "imgly_font_nixie_one" to "Nixie One",
            "imgly_font_ostrich_sans_black" to "Ostrich",
            "imgly_font_oswald_semi_bold" to "Oswald",
            "imgly_font_poppins" to "Poppins",
            "imgly_font_sancreek" to "Sancreek",
            "imgly_font_trash_hand" to "Trash Hand",
            "imgly_font_vt323" to "VT323"
        )

        /**
         * Builds a new list on each call: the pipette entry first, then twelve fixed colours.
         * foregroundColorList takes it as it is, while backgroundColorList inserts transparent at
         * index 1, right after the pipette, so in that list white moves from index 1 to 2.
         */
        private fun colorList() = DataSourceArrayList<AbstractItem>().also { list ->
            list += ColorPipetteItem(R.string.color_pipette)
            // This white is the same value as defaultTextColor, and the transparent entry of
            // backgroundColorList is the same value as defaultBackgroundColor, so both defaults
            // equal a list entry.
            list += ColorItem(R.string.color_white, ColorAsset(0xFFFFFFFF.toInt()))
            list += ColorItem(R.string.color_gray, ColorAsset(0xFF7D7D7D.toInt()))
            list += ColorItem(R.string.color_black, ColorAsset(0xFF000000.toInt()))
            list += ColorItem(R.string.color_light_blue, ColorAsset(0xFF66CCFF.toInt()))
            list += ColorItem(R.string.color_blue, ColorAsset(0xFF6686FF.toInt()))
            list += ColorItem(R.string.color_purple, ColorAsset(0xFF8666FF.toInt()))
            list += ColorItem(R.string.color_pink, ColorAsset(0xFFFF65CB.toInt()))
            list += ColorItem(R.string.color_red, ColorAsset(0xFFE75050.toInt()))
            list += ColorItem(R.string.color_orange, ColorAsset(0xFFF28855.toInt()))
            list += ColorItem(R.string.color_yellow, ColorAsset(0xFFFFF763.toInt()))
            list += ColorItem(R.string.color_lime, ColorAsset(0xFFCBFF65.toInt()))
            list += ColorItem(R.string.color_green, ColorAsset(0xFF9CEF96.toInt()))
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigText> {
            // Android rebuilds the settings by passing the parcel to the primary constructor.
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}

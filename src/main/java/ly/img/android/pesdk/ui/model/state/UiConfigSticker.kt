package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.StickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.license.ProductType
import sticker.R
import ui.R as UiR

/**
 * Configuration of the sticker tool UI.
 */
class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The list is private behind a read-only getter. Callers change it in place, through
     * setStickerLists or addPersonalSticker, and the property itself is never reassigned.
     */
    private val stickerListsValue: DataSourceIdItemList<AbstractIdItem> by ImglySettings.ValueImp(
            DataSourceIdItemList<AbstractIdItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )
    /** A List of all different in [AbstractIdItem] organized StickerLists */
    val stickerLists: DataSourceIdItemList<AbstractIdItem>
        get() = stickerListsValue

    /** A List of all [OptionItem]'s for the sticker menu. */
    val optionList: DataSourceArrayList<OptionItem> by ImglySettings.ValueImp(
            DataSourceArrayList<OptionItem>()
                    .also { list ->
                        // The ids are those that StickerOptionToolPanel acts on; the panel shows
                        // the ones that suit the selected sticker.
                        // Replace the sticker.
                        list += StickerOption(14, R.string.pesdk_frame_button_replace, ImageSource.create(R.drawable.imgly_icon_option_frame_replace))

                        // Tint colour of a solid sticker.
                        list += StickerColorOption(1, R.string.pesdk_brush_button_color, 0)

                        // Ink colour of a colorized sticker.
                        list += StickerColorOption(2, R.string.pesdk_brush_button_color, 0)

                        // Adjustments.
                        list += StickerOption(12, R.string.pesdk_adjustment_button_brightness_title_name, ImageSource.create(R.drawable.imgly_icon_option_adjust_brightness))
                        list += StickerOption(10, R.string.pesdk_adjustment_button_contrast_title_name, ImageSource.create(R.drawable.imgly_icon_option_adjust_contrast))
                        list += StickerOption(11, R.string.pesdk_adjustment_button_saturation_title_name, ImageSource.create(R.drawable.imgly_icon_option_adjust_saturation))

                        // Add opacity option.
                        list += StickerOption(13, R.string.pesdk_frame_button_opacity, ImageSource.create(R.drawable.imgly_icon_option_frame_opacity))

                        // Background removal of an uploaded sticker.
                        list += ActivatableOption(15, R.string.pesdk_common_button_bgremoval, R.drawable.imgly_icon_bgremoval)

                        // Time span of the sticker in a video.
                        list += StickerOption(16, R.string.sticker_option_duration, ImageSource.create(R.drawable.imgly_icon_scissors))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /** A List of all [OptionItem]'s for the sticker.  Placed on the left and right side. */
    val quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.ValueImp(
            DataSourceArrayList<OptionItem>()
                    .also { list ->
                        // Add new sticker from the explorer.
                        list += QuickOptionItem(
                                0,
                                R.string.sticker_option_add,
                                ImageSource.create(UiR.drawable.imgly_icon_add)
                        )

                        // Delete the sticker.
                        list += QuickOptionItem(
                                7,
                                R.string.sticker_option_delete,
                                ImageSource.create(UiR.drawable.imgly_icon_delete)
                        )

                        // Define a space between the options of main buttons
                        list += SpaceFillItem(
                                weight = 1
                        )

                        // Add flip option.
                        list += QuickOptionItem(
                                4,
                                R.string.sticker_option_flip,
                                ImageSource.create(UiR.drawable.imgly_icon_horizontal_flip)
                        )

                        // Change the layer order.
                        list += ToggleOption(
                                6,
                                R.string.sticker_option_to_front,
                                ImageSource.create(UiR.drawable.imgly_icon_to_front)
                        )

                        // Define a space between the options of main buttons
                        list += SpaceFillItem(
                                weight = 1
                        )

                        // Undo history.
                        list += HistoryOption(
                                9,
                                UiR.drawable.vc_option_undo,
                                false
                        )

                        // Redo history.
                        list += HistoryOption(
                                8,
                                UiR.drawable.vc_option_redo,
                                false
                        )
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /** A [DataSourceArrayList] of all color used for the sticker color selection. */
    val stickerColorList: DataSourceArrayList<AbstractItem> by ImglySettings.ValueImp(
            DataSourceArrayList<AbstractItem>()
                    .also { list ->
                        // Pipette/ Color picker
                        list += ColorPipetteItem(
                                UiR.string.color_pipette
                        )

                        // Alpha 0 makes this entry fully transparent. The remaining entries use
                        // alpha FF, so they are opaque.
                        list += ColorItem(UiR.string.color_transparent, ColorAsset(0x00000000))

                        // Hex literals above 0x7FFFFFFF are Long in Kotlin. toInt() keeps the same
                        // 32 ARGB bits as a negative Int, e.g. 0xFFFFFFFF becomes -1.
                        list += ColorItem(UiR.string.color_white, ColorAsset(0xFFFFFFFF.toInt()))

                        list += ColorItem(UiR.string.color_gray, ColorAsset(0xFF7D7D7D.toInt()))

                        list += ColorItem(UiR.string.color_black, ColorAsset(0xFF000000.toInt()))

                        list += ColorItem(UiR.string.color_light_blue, ColorAsset(0xFF66CCFF.toInt()))

                        list += ColorItem(UiR.string.color_blue, ColorAsset(0xFF6686FF.toInt()))

                        list += ColorItem(UiR.string.color_purple, ColorAsset(0xFF8666FF.toInt()))

                        list += ColorItem(UiR.string.color_orchid, ColorAsset(0xFFBD67E3.toInt()))

                        list += ColorItem(UiR.string.color_pink, ColorAsset(0xFFFF65CB.toInt()))

                        list += ColorItem(UiR.string.color_red, ColorAsset(0xFFE75050.toInt()))

                        list += ColorItem(UiR.string.color_orange, ColorAsset(0xFFF28855.toInt()))

                        list += ColorItem(UiR.string.color_gold, ColorAsset(0xFFFECC66.toInt()))

                        list += ColorItem(UiR.string.color_yellow, ColorAsset(0xFFFFF763.toInt()))

                        list += ColorItem(UiR.string.color_lime, ColorAsset(0xFFCBFF65.toInt()))

                        list += ColorItem(UiR.string.color_green, ColorAsset(0xFF9CEF96.toInt()))

                        list += ColorItem(UiR.string.color_aquamarine, ColorAsset(0xFF54FFEA.toInt()))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Add a personal sticker to your UI.
     * It will be added to the stickerlist-category "imgly_sticker_category_personal"
     *
     * @param imageStickerItem the sticker Item that will be added
     */
    fun addPersonalSticker(imageStickerItem: ImageStickerItem) {
        // The personal category is keyed by this fixed id, which both the lookup and the slot
        // search depend on.
        val personalID = "imgly_sticker_category_personal"

        // The lookup covers every entry of stickerLists by id. A match that is not a
        // StickerCategoryItem is treated like no match, and a new category is created.
        val foundItem = findItemById(personalID) as? StickerCategoryItem

        // If the category is created just append to it other wise create a new one
        val personalStickerList: ArrayList<ImageStickerItem> =
                foundItem?.let { ArrayList(it.list) }
                        ?: ArrayList(1)
        // The new sticker goes at the end of the copied list. The old category's list is copied,
        // not changed, and the category itself is replaced below.
        personalStickerList += imageStickerItem

        // Search for the position of the personal sticker category
        val index = stickerLists.indexOfFirst {
            // A PersonalStickerAddItem is never chosen as the slot. With an existing personal
            // category, the match is that category's id. Without one, the first other entry
            // matches, so the new category goes to the front, or just after leading
            // PersonalStickerAddItems.
            when {
                it is PersonalStickerAddItem -> false
                it.id == personalID -> true
                foundItem == null -> true
                else -> false
            }
        }

        // The category thumbnail always comes from the sticker added last, so each call may change
        // the category icon.
        val newCategoryItem = StickerCategoryItem(
                personalID,
                R.string.sticker_category_personal,
                imageStickerItem.thumbnailSource,
                personalStickerList
        )
        // With index -1 (an empty list, or only PersonalStickerAddItems) the category is appended.
        // A new category is inserted at the chosen slot, and an existing one is replaced in place,
        // so its position is kept.
        when {
            index <= -1 -> stickerLists.add(newCategoryItem)
            foundItem == null -> stickerLists.add(index, newCategoryItem)
            else -> stickerLists[index] = newCategoryItem
        }
    }

    /**
     * Search in the StickerLists for a StickerItem with an certain [id]
     * The [id] should be unique for all IdItems
     *
     * @param id for the stickerItem you are searching for.
     * @return the first match or null if nothing was found.
     */
    fun findItemById(id: String): AbstractIdItem? = stickerLists.findById(id)

    /**
     * Replace all StickerLists with the given ones.
     *
     * @param stickerLists the new StickerLists.
     */
    fun setStickerLists(stickerLists: List<AbstractIdItem>) {
        // The whole content is replaced in place on the same list object. An empty argument leaves
        // no sticker categories.
        this.stickerLists.setAll(stickerLists)
    }

    /**
     * This widens the inherited clone to public for callers outside the class. All copy behaviour
     * comes from the base class.
     */
    public override fun clone(): Any = super.clone()

    override fun onBind() {
        // The base binding runs first, so product is set before it is checked.
        super.onBind()
        // The duration option is only kept for the video editor.
        if (product != ProductType.VESDK) {
            // This runs on every bind for any product other than VESDK. The duration option is
            // removed by id, so changing the order of optionList does not affect it.
            optionList.removeAll { it.id == 16 }
        }
    }

    /**
     * A static class with constant variables.
     *
     * @suppress
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            // Restoring goes through the same constructor with a non-null parcel, so the base
            // settings class reads the stored values.
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)

            // This returns an array of nulls of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}

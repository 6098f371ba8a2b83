/*
 * Holds the text design panel settings. Each list and stored default is a SettingProperty delegate
 * that starts from the defaults built here. The defaultLayoutId and defaultTextColor getters
 * resolve lazily: they return the stored value if one is set. Otherwise they derive a value from
 * textDesignList or colorList, write it back into the stored property and return it, throwing when
 * the source list is empty. onBind trims optionList by product type, so readers see the trimmed
 * list only after binding. Instances are also rebuilt from a Parcel through CREATOR and the Parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.ProductType
import textdesignresources.TextDesignDrawables
import textdesignresources.TextDesignStrings
import uiresources.ColorNameStrings
import uiresources.UiDrawables
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorOptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignOption
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The TextDesignConfig class is used to configure the TextDesignPanel and specify which TextDesigns
 * the user can choose from.
 */
open class UiConfigTextDesign : ImglySettings {

    /**
     * Returns the list of predefined shortcut options for each textDesign.
     *
     * @see TextDesignQuickOption
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by SettingProperty(
        DataSourceArrayList<OptionItem>().apply {
            // Entries keep the order of these add calls, so the list holds eight items. The two
            // SpaceFillItem entries separate the two quick options, the invert and toggle pair,
            // and the undo and redo pair.
            add(TextDesignQuickOption(5))
            add(TextDesignQuickOption(2))
            add(SpaceFillItem(1))
            add(TextDesignInvertOption(0))
            // The toggle entry is the only one here built with its own name string and an
            // ImageSource wrapping a drawable.
            add(ToggleOption(1, TextDesignStrings.toggleOptionName, ImageSource.create(UiDrawables.toggleIcon)))
            add(SpaceFillItem(1))
            // Undo and redo are HistoryOption entries with ids 3 and 4, each given its icon and
            // false as the third argument.
            add(HistoryOption(3, UiDrawables.undoIcon, false))
            add(HistoryOption(4, UiDrawables.redoIcon, false))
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
     * The list of [TextDesignItem] which defines the entire text design layouts the user can choose
     * from.
     *
     * @see [TextDesignItem]
     * @see [UiConfigTextDesign.defaultLayoutId]
     */
    val textDesignList: DataSourceIdItemList<TextDesignItem> by  SettingProperty(
            DataSourceIdItemList<TextDesignItem>().apply {
                // The first text design option
                add(
                    TextDesignItem(
                        TextDesignBlocks.ID,
                        TextDesignStrings.blocks,
                        ImageSource.create(TextDesignDrawables.blocks)
                    )
                )
                // Order matters in this list: when no default layout is stored, defaultLayoutId
                // takes the layout id of index 0. Moving another entry above Blocks, or removing
                // Blocks before the first read, changes the preselected layout.
                add(
                    TextDesignItem(
                        TextDesignRotated.ID,
                        TextDesignStrings.rotated,
                        ImageSource.create(TextDesignDrawables.rotated)
                    )
                )
                // Each entry pairs a layout ID constant with a name string and an ImageSource
                // created from a matching drawable.
                add(
                    TextDesignItem(
                        TextDesignBlocksLight.ID,
                        TextDesignStrings.blocksLight,
                        ImageSource.create(TextDesignDrawables.blocksLight)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignEqualWidth.ID,
                        TextDesignStrings.equalWidth,
                        ImageSource.create(TextDesignDrawables.equalWidth)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignMasked.ID,
                        TextDesignStrings.masked,
                        ImageSource.create(TextDesignDrawables.masked)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignCelebrate.ID,
                        TextDesignStrings.celebrate,
                        ImageSource.create(TextDesignDrawables.celebrate)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignSunshine.ID,
                        TextDesignStrings.sunshine,
                        ImageSource.create(TextDesignDrawables.sunshine)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignMaskedBadge.ID,
                        TextDesignStrings.maskedBadge,
                        ImageSource.create(TextDesignDrawables.maskedBadge)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignBlocksCondensed.ID,
                        TextDesignStrings.blocksCondensed,
                        ImageSource.create(TextDesignDrawables.blocksCondensed)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignCelebrateSimple.ID,
                        TextDesignStrings.celebrateSimple,
                        ImageSource.create(TextDesignDrawables.celebrateSimple)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignEqualWidthFat.ID,
                        TextDesignStrings.equalWidthFat,
                        ImageSource.create(TextDesignDrawables.equalWidthFat)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignWatercolor.ID,
                        TextDesignStrings.watercolor,
                        ImageSource.create(TextDesignDrawables.watercolor)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignParticles.ID,
                        TextDesignStrings.particles,
                        ImageSource.create(TextDesignDrawables.particles)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignMaskedSpeechBubble.ID,
                        TextDesignStrings.maskedSpeechBubble,
                        ImageSource.create(TextDesignDrawables.maskedSpeechBubble)
                    )
                )
                add(
                    TextDesignItem(
                        TextDesignMaskedSpeechBubbleComic.ID,
                        TextDesignStrings.maskedSpeechBubbleComic,
                        ImageSource.create(TextDesignDrawables.maskedSpeechBubbleComic)
                    )
                )
                // The last of sixteen default entries; an empty list makes defaultLayoutId throw
                // unless a layout id is stored.
                add(
                    TextDesignItem(
                        TextDesignMultiline.ID,
                        TextDesignStrings.multiline,
                        ImageSource.create(TextDesignDrawables.multiline)
                    )
                )
            },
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


    /**
     * A list of option items that is shown in the TextDesignPanel.
     *
     * @see TextDesignColorOptionItem
     * @see TextDesignOption
     */
    val optionList: DataSourceArrayList<OptionItem> by SettingProperty(
        DataSourceArrayList<OptionItem>().apply {
            // The option with id 8 is removed again in onBind for every product except
            // VESDK, so on other products this list holds only the color and font options.
            add(
                TextDesignOption(
                    8,
                    TextDesignStrings.editTextOptionName,
                    ImageSource.create(UiDrawables.editTextOptionIcon)
                )
            )
            // The literal 0xFFFFFFFF is a Long, and toInt keeps its low 32 bits, giving -1. That
            // is the same value passed to ColorAsset for the first entry of the color list.
            add(
                TextDesignColorOptionItem(
                    6,
                    0xFFFFFFFF.toInt()
                )
            )
            // The font option uses id 7; ids 6 and 7 remain on every product, while id 8 is
            // removed for all products other than VESDK.
            add(
                TextDesignOption(
                    7,
                    TextDesignStrings.fontOptionName,
                    ImageSource.create(TextDesignDrawables.fontOptionIcon)
                )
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

    /**
     * A List of color items that will be available when clicking an option in the
     * TextDesignPanel that opens a color panel.
     *
     * @see TextDesignColorItem
     * @see TextDesignColorOptionItem
     *
     * @see colorList
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by SettingProperty(
        DataSourceArrayList<ColorItem>().apply {
            // With no stored text color, defaultTextColor reads this first entry, because the loop
            // stops at the first item that is not a ColorPipetteItem.
            add(TextDesignColorItem(ColorNameStrings.white, ColorAsset(-1)))
            add(TextDesignColorItem(ColorNameStrings.gray, ColorAsset(-8553091)))
            add(TextDesignColorItem(ColorNameStrings.black, ColorAsset(-16777216)))
            add(TextDesignColorItem(ColorNameStrings.lightBlue, ColorAsset(-10040065)))
            add(TextDesignColorItem(ColorNameStrings.blue, ColorAsset(-10057985)))
            add(TextDesignColorItem(ColorNameStrings.purple, ColorAsset(-7969025)))
            add(TextDesignColorItem(ColorNameStrings.lilac, ColorAsset(-4364317)))
            add(TextDesignColorItem(ColorNameStrings.pink, ColorAsset(-39477)))
            add(TextDesignColorItem(ColorNameStrings.red, ColorAsset(-1617840)))
            add(TextDesignColorItem(ColorNameStrings.orange, ColorAsset(-882603)))
            add(TextDesignColorItem(ColorNameStrings.apricot, ColorAsset(-78746)))
            add(TextDesignColorItem(ColorNameStrings.yellow, ColorAsset(-2205)))
            add(TextDesignColorItem(ColorNameStrings.lime, ColorAsset(-3408027)))
            add(TextDesignColorItem(ColorNameStrings.green, ColorAsset(-6492266)))
            // Fifteen default colors; entries keep this order in colorList, which is a plain view
            // of this property.
            add(TextDesignColorItem(ColorNameStrings.turquoise, ColorAsset(-11206678)))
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
     * Null means no default text color is set. The boxed Integer type lets the property hold null,
     * and the defaultTextColor getter fills it in on its first read.
     */
    private var defaultTextColorValue: Int? by SettingProperty(
        null,
        Int::class.javaObjectType,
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
     * Null means no default layout is set; the defaultLayoutId getter fills it from textDesignList
     * on first read.
     */
    private var defaultLayoutIdValue: String? by SettingProperty(
        null,
        String::class.java,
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
     * Contains the identifier of the layout which will be pre-selected when opening the
     * TextDesignPanel. When not set, the first TextDesign of the
     * [textDesignList] list will be used instead.
     *
     * @see textDesignList
     */
    val defaultLayoutId: String
        get() {
            // The delegated property is copied into a local so the null check can smart-cast it; a
            // delegated var cannot be smart-cast directly.
            var layoutId = defaultLayoutIdValue
            if (layoutId == null) {
                // The check only fails on an empty list, and then it throws instead of indexing
                // past the end.
                if (this.textDesignList!!.size <= 0) {
                    throw RuntimeException(
                        "The UiConfigTextDesign.textDesignList is empty, " +
                                "please provide at minimum one item or" +
                                " set UiConfigTextDesign.setDefaultLayoutId((String id)"
                    )
                }
                // The resolved id is stored, so later reorders of textDesignList no longer change
                // the value this getter returns.
                layoutId = this.textDesignList!![0].layoutId
                defaultLayoutIdValue = layoutId
            }
            // The local is non-null here, either because it was stored or because it was just
            // taken from index 0.
            return layoutId
        }

    /**
     * Contains the color which will be selected by default when opening the TextDesignPanel.
     * When nothing is set the color of the first item in [UiConfigTextDesign.colorList] that is
     * not a [ColorPipetteItem] will be used.
     *
     * @see colorList
     */
    val defaultTextColor: Int
        get() {
            // Same lazy pattern as defaultLayoutId: return the stored color, or derive one from
            // colorList and store it.
            var textColor = defaultTextColorValue
            if (textColor == null) {
                if (this.colorList.size <= 0) {
                    throw RuntimeException(
                        "The UiConfigTextDesign.textColorList is empty, " +
                                "please provide at minimum one item or" +
                                " set UiConfigTextDesign.setDefaultTextColor(int color)"
                    )
                }
                // Falls back to the last item when every item is a pipette
                var colorItem: ColorItem? = null
                // Example: for a list of a pipette followed by white, the loop skips the pipette
                // and stops at white. With the default list it stops at the first entry at once.
                for (item in this.colorList) {
                    colorItem = item
                    if (item !is ColorPipetteItem) {
                        break
                    }
                }
                // colorItem cannot be null here because the empty check above ensures the loop
                // runs at least once.
                textColor = colorItem!!.colorAsset.getColor()
                // Storing the derived color means later edits to colorList do not change the
                // default once it has been read.
                defaultTextColorValue = textColor
            }
            return textColor
        }

    /**
     * The list of colors to select from to set a background color.
     */
    val colorList: ArrayList<ColorItem>
        get() = this.colorListValue

    /**
     * This getter is a constant false, with no setting behind it.
     */
    val isDefaultDisabled: Boolean
        get() = false

    /**
     * clone adds nothing of its own, because every value here lives in delegated setting
     * properties that the base class copies.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    /**
     * Runs when the settings are bound, and adjusts optionList to the product type.
     */
    override fun onBind() {
        // The base binding runs first, before the product check below.
        super.onBind()
        // The option with id 8 is only kept for VESDK
        if (product != ProductType.VESDK) {
            // removeAll drops every item with id 8, including duplicates. A second call finds
            // nothing to remove, so repeated binding leaves the list as it is.
            optionList.removeAll { it.id == 8 }
        }
    }

    /**
     * {@inheritDoc}
     */
    constructor() : this(null)



    /**
     * {@inheritDoc}
     */
    constructor(parcel: Parcel?) : super(parcel)

    /**
     * The companion holds the static CREATOR field that Android's Parcelable mechanism looks up on
     * the class.
     */
    companion object {

        /**
         * Creates the [Parcelable.Creator]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(source: Parcel): UiConfigTextDesign? {
                // Restores an instance through the Parcel constructor, which hands the parcel to
                // ImglySettings.
                return UiConfigTextDesign(source)
            }

            override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                // Returns an array of the requested size with every slot null, as the
                // Parcelable.Creator contract expects.
                return arrayOfNulls(size)
            }
        }
    }
}

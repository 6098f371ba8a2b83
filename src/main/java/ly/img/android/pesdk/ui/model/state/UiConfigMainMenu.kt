/*
 * Holds the editor's main menu settings: the ordered tool list, the quick option bar, the single
 * tool switch and an initial tool id. The settings travel through a Parcel via the ImglySettings
 * base and CREATOR. When onBind runs, it first turns the video-only quick options into spaces
 * unless the product is VESDK. It then fills an empty tool list from the licensed features whose
 * panel classes are present. Last, it writes the chosen tool id into UiStateMenu, so the tool list
 * must be final before that step.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import app.license.Feature
import app.license.ProductType

import support.checkClassAvailable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {
    companion object {
        /**
         * Same id as the transform entry that onBind adds and as the one in singleToolIds.
         */
        val transformToolId = "imgly_tool_transform"

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }
    }

    /**
     * Backing store for initialTool, null by default.
     */
    private var initialToolValue by property<String?> {
        null
    }

    /**
     * Starts empty. onBind adds the default tools only while it is still empty, so a list set
     * before binding is kept as it is.
     */
    val toolList by property<DataSourceIdItemList<ToolItem>> {
        DataSourceIdItemList()
    }

    /**
     * Only one of the two conditions of isSingleToolMode; a single tool list does nothing while
     * this is false.
     */
    var singleToolUse by property { true }
    val showConfirmCloseDialog by property { true }

    // Tools that may be opened directly when they are the only entry of the tool list
    private val singleToolIds = setOf(
        "imgly_tool_composition",
        "imgly_tool_trim",
        "imgly_tool_transform",
        "imgly_tool_filter",
        "imgly_tool_adjustment",
        "imgly_tool_focus",
        "imgly_tool_overlay",
        "imgly_tool_brush"
    )

    /**
     * The size check runs before first(), so an empty list gives false instead of throwing. With
     * singleToolUse true, a list holding only "imgly_tool_filter" gives true, a list holding only
     * "imgly_tool_text" gives false, and any two entries give false.
     */
    val isSingleToolMode: Boolean
        get() = singleToolUse && (toolList.size == 1 && toolList.first().id in singleToolIds)

    /**
     * Public face of the private initialToolValue property.
     */
    var initialTool: String?
        get() = initialToolValue
        set(value) { initialToolValue = value }

    /**
     * Sets UiStateMenu.toolId to the only tool's id in single tool mode and to null otherwise. The
     * cast expects getStateModel to return a UiStateMenu for that class.
     */
    private fun applyInitialTool() {
        (getStateModel(UiStateMenu::class) as UiStateMenu).toolId =
            if (isSingleToolMode) toolList.first().id else null
        // The warning appears only when both a single usable tool and an initial tool are set.
        if (isSingleToolMode && initialTool != null) {
            Log.w("IMG.LY", "Initial tool is ignored while in single tool mode")
        }
    }

    /**
     * Five options in three groups, with ids 4 and 3, then 2, then undo 0 and redo 1. onBind finds
     * options 3 and 2 by these ids, so changing them changes which entries get blanked.
     */
    val quickOptionsList by property(RevertStrategy.PRIMITIVE) {
        DataSourceArrayList<OptionItem>().apply {
            // The three inner lists go to SpaceItem.add as separate groups, together with this
            // list.
            SpaceItem.add(
                list = this, groups = listOf(
                    listOf(
                        ToggleOption(
                            4,
                            R.string.pesdk_common_button_confirm,
                            ImageSource.create(R.drawable.imgly_icon_bgremoval)
                        ),
                        ToggleOption(
                            3,
                            R.string.pesdk_common_button_cancel,
                            ImageSource.create(R.drawable.imgly_icon_mute_unmute)
                        )
                    ),
                    listOf(
                        ToggleOption(
                            2,
                            R.string.pesdk_common_button_cancel,
                            ImageSource.create(R.drawable.imgly_icon_play_pause_option)
                        )
                    ),
                    listOf(
                        HistoryOption(0, R.drawable.imgly_icon_undo, false),
                        HistoryOption(1, R.drawable.imgly_icon_redo, false)
                    )
                )
            )
        }
    }

    /**
     * Reports these menu settings as not revertible.
     */
    override fun isRevertible(): Boolean = false

    /**
     * Makes clone public and leaves the copy to the base class.
     */
    public override fun clone(): Any = super.clone()

    /**
     * The steps run in order: quick options, then the tool list, then applyInitialTool, which
     * reads the finished tool list.
     */
    override fun onBind() {
        super.onBind()

        // Video only options are replaced by spaces outside of the video editor
        if (product != ProductType.VESDK) {
            // This runs on every onBind call, so a list that already holds spaces is left as
            // it is.
            for (i in 0 until quickOptionsList.size) {
                // Indexed access by position; replacing an item keeps the size the same, so the
                // loop bounds stay valid.
                val optionItem: OptionItem = quickOptionsList[i]
                // Example: with ids 4, 3, 2, 0, 1 the entries with ids 3 and 2 become spaces, and
                // ids 4, 0 and 1 stay.
                if (optionItem.id == 3 || optionItem.id == 2) {
                    quickOptionsList[i] = SpaceItem()
                }
            }
        }

        // The empty check also stops a repeated onBind from adding the same tools a second time.
        if (toolList.size == 0) {
            // Records whether the composition tool was really added; the trim tool is offered only
            // while this stays false.
            var composingEnabled = false

            if (product == ProductType.VESDK) {
                // Video Composition Tool
                if (hasFeature(Feature.COMPOSITION)) {
                    try {
                        // A missing panel class shows up as NoClassDefFoundError. The catch skips
                        // that entry, and the add and flag lines are never reached.
                        checkClassAvailable(VideoCompositionToolPanel::class)
                        toolList.add(ToolItem("imgly_tool_composition", R.string.pesdk_composition_title_name, ImageSource.create(R.drawable.imgly_icon_overview)))
                        // Set only after a successful add. If COMPOSITION is licensed but its
                        // panel class is missing, the flag stays false and trim can still be
                        // added.
                        composingEnabled = true
                    } catch (e: NoClassDefFoundError) {
                    }
                }

                // Video Trim Tool, only offered when the composition tool is not
                if (hasFeature(Feature.TRIM) && !composingEnabled) {
                    try {
                        checkClassAvailable(VideoTrimToolPanel::class)
                        // Example: with COMPOSITION and TRIM both licensed and both panels
                        // present, only "imgly_tool_composition" gets added.
                        toolList.add(ToolItem("imgly_tool_trim", R.string.pesdk_trim_title_name, ImageSource.create(R.drawable.imgly_icon_scissors)))
                    } catch (e: NoClassDefFoundError) {
                    }
                }

                // Audio Overlay Tool
                if (hasFeature(Feature.AUDIO)) {
                    try {
                        checkClassAvailable(AudioOverlayOptionsToolPanel::class)
                        // The audio entry does not depend on the composition flag.
                        toolList.add(ToolItem("imgly_tool_audio_overlay_options", R.string.pesdk_audio_title_name, ImageSource.create(R.drawable.imgly_icon_menu_tool_music)))
                    } catch (e: NoClassDefFoundError) {
                    }
                }
            }

            // Transform Tool
            if (hasFeature(Feature.TRANSFORM)) {
                // The order of these blocks sets the menu order: the video tools come first for
                // VESDK, then transform, filter, adjustment, focus, sticker, text, text design,
                // overlay, frame and brush.
                try {
                    checkClassAvailable(TransformToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_transform", R.string.pesdk_transform_title_name, ImageSource.create(R.drawable.imgly_icon_menu_tool_crop)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Filter Tool
            if (hasFeature(Feature.FILTER)) {
                try {
                    checkClassAvailable(FilterToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_filter", R.string.pesdk_filter_title_name, ImageSource.create(R.drawable.imgly_icon_menu_filter)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Adjustment Tool
            if (hasFeature(Feature.ADJUSTMENTS)) {
                try {
                    checkClassAvailable(AdjustmentToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_adjustment", R.string.pesdk_adjustments_title_name, ImageSource.create(R.drawable.imgly_icon_menu_tool_adjust)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Focus Tool
            if (hasFeature(Feature.FOCUS)) {
                try {
                    checkClassAvailable(FocusToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_focus", R.string.pesdk_focus_title_name, ImageSource.create(R.drawable.imgly_icon_menu_focus)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Sticker Tool
            if (hasFeature(Feature.STICKER)) {
                try {
                    checkClassAvailable(StickerToolPanel::class)
                    // Sticker, text, text design and frame ids are missing from singleToolIds, so
                    // a list holding only one of them never turns on single tool mode.
                    toolList.add(ToolItem("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name, ImageSource.create(R.drawable.imgly_icon_menu_sticker)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Text Tool
            if (hasFeature(Feature.TEXT)) {
                try {
                    checkClassAvailable(TextToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_text", R.string.pesdk_text_title_name, ImageSource.create(R.drawable.imgly_icon_menu_text)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Text Design Tool
            if (hasFeature(Feature.TEXT_DESIGN)) {
                try {
                    checkClassAvailable(TextDesignToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_text_design", R.string.pesdk_textDesign_title_name, ImageSource.create(R.drawable.imgly_icon_menu_text_design)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Overlay Tool
            if (hasFeature(Feature.OVERLAY)) {
                try {
                    checkClassAvailable(OverlayToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_overlay", R.string.pesdk_overlay_title_name, ImageSource.create(R.drawable.imgly_icon_menu_overlay)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Frame Tool
            if (hasFeature(Feature.FRAME)) {
                try {
                    checkClassAvailable(FrameOptionToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_frame", R.string.pesdk_frame_title_name, ImageSource.create(R.drawable.imgly_icon_menu_frame)))
                } catch (e: NoClassDefFoundError) {
                }
            }

            // Brush Tool
            if (hasFeature(Feature.BRUSH)) {
                try {
                    checkClassAvailable(BrushToolPanel::class)
                    // Same pattern as the other blocks: the licensed feature and the panel class
                    // must both be present for the entry to be added.
                    toolList.add(ToolItem("imgly_tool_brush", R.string.pesdk_brush_title_name, ImageSource.create(R.drawable.imgly_icon_menu_brush)))
                } catch (e: NoClassDefFoundError) {
                }
            }
        }
        // Runs on every bind, whether the list came from defaults or from the caller, so toolId is
        // set again each time.
        applyInitialTool()
    }
}

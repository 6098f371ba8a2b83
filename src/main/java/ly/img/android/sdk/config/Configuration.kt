/*
 * Copies a set of optional editor settings into an SDK `SettingsList` and into static fields on
 * several layer classes. `applyOn` is the only entry point. It rebuilds the main-menu tool list,
 * then applies the flags and nested sections in a fixed order, and the snapping values and the
 * theme notice come last. A null field leaves the matching SDK value unchanged, except `export`,
 * which is always applied and falls back to a new `Export`. Each UI or layer step catches
 * `NoClassDefFoundError`, so if a module is not on the classpath, only that step is skipped and
 * the remaining steps still run.
 */
package ly.img.android.sdk.config

import adjustment.AdjustmentStrings
import audio.AudioStrings
import brush.BrushStrings
import composition.CompositionStrings
import filter.StringRes
import focus.FocusStrings
import frame.FrameStrings
import app.license.Feature
import app.license.ProductType
import overlay.OverlayStrings
import sticker.StickerStrings
import text.TextStrings
import textdesign.TextDesignStrings
import transform.TransformStrings
import trim.DurationStrings
import ui.UiDrawables
import ui.UiStrings

import android.util.Log

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.TextDesignLayer
import ly.img.android.pesdk.backend.layer.LayerConstants
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToolItem

/**
 * Holds one nullable field per editor section. `filter`, `frame`, `overlay`, `sticker` and `text`
 * start as fresh instances, so their `applyOn` runs unless the field is set to null. The other
 * sections start as null and are applied only when a caller assigns them.
 */
class Configuration {

    /**
     * Displays the adjustment options.
     */
    var adjustment: Adjustment? = null

    /**
     * Displays the brush options.
     */
    var brush: Brush? = null

    /**
     * Custom values; they are not used by [applyOn].
     */
    var custom: Custom? = null

    /**
     * Determines whether a selected sprite is selected automatically on the canvas.
     */
    var autoSelectSprites: Boolean? = null

    /**
     * If false, zooming on the canvas is disabled.
     */
    var enableZoom: Boolean? = null

    /**
     * If false, the main menu is told not to use the single tool mode.
     */
    var singleToolUse: Boolean? = null

    /**
     * Runtime themes are not supported on Android; a set value only logs a message.
     */
    var theme: String? = null

    /**
     * Determines which tools are available in the editor.
     */
    var tools: Array<Tool>? = null

    /**
     * Provides transformation options.
     */
    var transform: Transform? = null

    /**
     * Provides audio options.
     */
    var audio: AudioClass? = null

    /**
     * Displays the filter options.
     */
    var filter: FilterClass? = FilterClass()

    /**
     * Provides focus options.
     */
    var focus: Focus? = null

    /**
     * Ensures the crop aspect modes are shown.
     */
    var forceCrop: Boolean? = null

    /**
     * Provides frame options.
     */
    var frame: FrameClass? = FrameClass()

    /**
     * Determines specific logic that is used when exporting media from the editor.
     */
    var export: Export? = null

    /**
     * Provides composition options.
     */
    var composition: CompositionClass? = null

    /**
     * Displays the overlay options.
     */
    var overlay: OverlayClass? = OverlayClass()

    /**
     * Determines whether sprites can be moved without selecting them.
     */
    var moveSpritesWithoutSelection: Boolean? = null

    /**
     * Provides sticker library.
     */
    var sticker: StickerClass? = StickerClass()

    /**
     * Displays the text options.
     */
    var text: Text? = Text()

    /**
     * Provides text design options.
     */
    var textdesign: Textdesign? = null

    /**
     * Provides watermark options.
     */
    var watermark: WatermarkClass? = null

    /**
     * Displays trim options.
     */
    var trim: TrimClass? = null

    /**
     * Displays main canvas action options.
     */
    var mainCanvasActions: Array<MainCanvasAction>? = null

    /**
     * Determines the snapping behavior for the objects placed on canvas.
     * <br />
     * A value of null keeps the default values of the SDK.
     */
    var snapping: Snapping? = null

    /**
     * Returns true only when the license in `settingsList` supports the feature. `Feature.TRIM`
     * also requires the product to be `ProductType.VESDK`. For example, TRIM on any other product
     * gives false even when `supportsFeature` is true, and every other feature depends on
     * `supportsFeature` alone.
     */
    private fun isToolEnabled(settingsList: SettingsList, feature: Feature): Boolean {
        return settingsList.supportsFeature(feature) &&
            (feature != Feature.TRIM || settingsList.getProduct() == ProductType.VESDK)
    }

    /**
     * Applies the configuration to the given [SettingsList].
     */
    fun applyOn(settingsList: SettingsList) {

        // The single try covers the whole tool loop. If a `NoClassDefFoundError` is thrown partway
        // through, the remaining tools are not added, and the list may already have been cleared
        // at that point.
        try {
            // A null `tools` keeps the SDK's existing tool list untouched. An empty array clears
            // the list and adds nothing, which leaves the menu with no tools.
            tools?.let {
                val list = settingsList.getSettingsModel(UiConfigMainMenu::class.java).toolList
                // The list is cleared first so that the final menu order follows the order of the
                // `tools` array exactly. A tool that appears twice in the array is added twice,
                // because nothing here removes duplicates.
                list.clear()

                for (tool in it) {
                    // Each branch builds a `ToolItem` with a fixed identifier string, a name and
                    // an icon, and `takeIf` turns it into null when the license check fails. For
                    // example, tools = [FILTER, TRIM] on a product other than VESDK yields only
                    // the filter item. The `when` is used as an expression without `else`, so
                    // adding a new `Tool` value requires a new branch here.
                    val toolItem: ToolItem? = when (tool) {
                        Tool.TRANSFORM -> ToolItem(
                            "imgly_tool_transform",
                            TransformStrings.toolName,
                            ImageSource.create(UiDrawables.transformToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.TRANSFORM) }

                        Tool.FILTER -> ToolItem(
                            "imgly_tool_filter",
                            StringRes.toolName,
                            ImageSource.create(UiDrawables.filterToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.FILTER) }

                        Tool.ADJUSTMENT -> ToolItem(
                            "imgly_tool_adjustment",
                            AdjustmentStrings.toolName,
                            ImageSource.create(UiDrawables.adjustmentToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.ADJUSTMENTS) }

                        Tool.FOCUS -> ToolItem(
                            "imgly_tool_focus",
                            FocusStrings.toolName,
                            ImageSource.create(UiDrawables.focusToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.FOCUS) }

                        Tool.BRUSH -> ToolItem(
                            "imgly_tool_brush",
                            BrushStrings.toolName,
                            ImageSource.create(UiDrawables.brushToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.BRUSH) }

                        Tool.STICKER -> ToolItem(
                            "imgly_tool_sticker_selection",
                            StickerStrings.toolName,
                            ImageSource.create(UiDrawables.stickerToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.STICKER) }

                        Tool.TEXT -> ToolItem(
                            "imgly_tool_text",
                            TextStrings.toolName,
                            ImageSource.create(UiDrawables.textToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.TEXT) }

                        Tool.TEXTDESIGN -> ToolItem(
                            "imgly_tool_text_design",
                            TextDesignStrings.toolName,
                            ImageSource.create(UiDrawables.textDesignToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.TEXT_DESIGN) }

                        Tool.FRAME -> ToolItem(
                            "imgly_tool_frame",
                            FrameStrings.toolName,
                            ImageSource.create(UiDrawables.frameToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.FRAME) }

                        Tool.OVERLAY -> ToolItem(
                            "imgly_tool_overlay",
                            OverlayStrings.toolName,
                            ImageSource.create(UiDrawables.overlayToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.OVERLAY) }

                        Tool.COMPOSITION -> ToolItem(
                            "imgly_tool_composition",
                            CompositionStrings.toolName,
                            ImageSource.create(UiDrawables.compositionToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.COMPOSITION) }

                        Tool.AUDIO -> ToolItem(
                            "imgly_tool_audio_overlay_options",
                            AudioStrings.toolName,
                            ImageSource.create(UiDrawables.audioToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.AUDIO) }

                        Tool.TRIM -> ToolItem(
                            "imgly_tool_trim",
                            DurationStrings.toolName,
                            ImageSource.create(UiDrawables.trimToolIcon),
                        ).takeIf { isToolEnabled(settingsList, Feature.TRIM) }
                    }

                    // Null items come from tools that failed the license check, and they are
                    // dropped without any message.
                    if (toolItem != null) {
                        list.add(toolItem)
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
            // this is no bug if we have no UiModule or we have no Tools UI
        }

        // Only an explicit true has an effect; false or null leaves the aspect configuration as it
        // was. This step must stay before `transform?.applyOn` below, because it may change
        // `transform.allowFreeCrop` and that change has to be in place when the transform section
        // is applied.
        if (forceCrop == true) {
            try {
                // Setting `SHOW_TOOL_ALWAYS` makes the aspect tool visible at all times when
                // cropping is forced.
                val uiConfigAspect = settingsList.getSettingsModel(UiConfigAspect::class.java)
                uiConfigAspect.toolShowMode = UiConfigAspect.ToolShowMode.SHOW_TOOL_ALWAYS

                // Free crop defaults to false only when a `transform` section exists and left
                // `allowFreeCrop` unset. An explicit true is kept, and a null `transform` means
                // nothing here changes.
                transform?.let {
                    if (it.allowFreeCrop == null) {
                        it.allowFreeCrop = false
                    }
                }
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no UiModule
            }
        }

        // Written only when set, so a null keeps the current `CanvasSettings` value. The next
        // block writes to the same model, and each block has its own try so they succeed or fail
        // independently.
        autoSelectSprites?.let {
            try {
                val obj = settingsList.getSettingsModel(CanvasSettings::class.java)
                obj.autoSelectSprites = it
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no sprite logic
            }
        }

        moveSpritesWithoutSelection?.let {
            try {
                val obj = settingsList.getSettingsModel(CanvasSettings::class.java)
                obj.moveSpritesWithoutSelection = it
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no sprite logic
            }
        }

        // Runs after the forceCrop step so that its default for `allowFreeCrop` is included.
        transform?.applyOn(settingsList)
        adjustment?.applyOn(settingsList)
        brush?.applyOn(settingsList)

        // Only false changes anything; true or null leaves the gesture flags as they are.
        // `gestureFlags` is read and written on the `EditorShowState` class itself rather than
        // through `settingsList`, so the change is not limited to this settings list.
        if (enableZoom == false) {
            try {
                // bit 2 of the gesture flags enables zooming
                val current = EditorShowState.gestureFlags
                // In Kotlin, `and` binds tighter than `==`, so this tests `(current and 2) == 2`.
                // XOR then clears the bit rather than toggling it, because it runs only when the
                // bit is set. For example, flags 7 (binary 111) become 5 (binary 101), and flags 5
                // fail the test and stay 5.
                if (current and 2 == 2) {
                    EditorShowState.gestureFlags = current xor 2
                }
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no ui module
            }
        }

        // Only false is written, so true or null keeps whatever `singleToolUse` the main-menu
        // model already holds.
        if (singleToolUse == false) {
            try {
                settingsList.getSettingsModel(UiConfigMainMenu::class.java).singleToolUse = false
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no ui module
            }
        }

        (export ?: Export()).applyOn(settingsList)
        // `export` has just been applied unconditionally, using a default `Export` when it is
        // null. These sections are applied only when non-null.
        filter?.applyOn(settingsList)
        focus?.applyOn(settingsList)
        frame?.applyOn(settingsList)
        audio?.applyOn(settingsList)
        composition?.applyOn(settingsList)

        // A null array leaves the existing quick options alone. An empty array still clears them
        // and passes three empty groups.
        mainCanvasActions?.let { actions ->
            try {
                // `quickOptionsList` is cleared and refilled below. The built items are added to
                // this list, not to a copy.
                val obj = settingsList.getSettingsModel(UiConfigMainMenu::class.java).quickOptionsList

                // An action not listed is left out of its group. The groups are always passed in
                // the order toggle, play, history, whatever the order of actions.
                val toggleGroup = listOf(
                    ToggleOption(
                        4,
                        UiStrings.backgroundRemovalName,
                        ImageSource.create(UiDrawables.backgroundRemovalIcon),
                    ).takeIf { actions.contains(MainCanvasAction.REMOVE_BACKGROUND) },

                    ToggleOption(
                        3,
                        UiStrings.toggleOptionName,
                        ImageSource.create(UiDrawables.muteUnmuteIcon),
                    ).takeIf { actions.contains(MainCanvasAction.SOUND_ON_OFF) },
                )

                // The play group holds at most one item, the play/pause toggle, and it is present
                // only when `PLAY_PAUSE` is listed.
                val playGroup = listOf(
                    ToggleOption(
                        2,
                        UiStrings.toggleOptionName,
                        ImageSource.create(UiDrawables.playPauseIcon),
                    ).takeIf { actions.contains(MainCanvasAction.PLAY_PAUSE) },
                )

                // Undo and redo are built with the same `false` argument and differ only in their
                // first argument and icon. Each is kept only when its action is listed.
                val historyGroup = listOf(
                    HistoryOption(
                        0,
                        UiDrawables.undoIcon,
                        false,
                    ).takeIf { actions.contains(MainCanvasAction.UNDO) },

                    HistoryOption(
                        1,
                        UiDrawables.redoIcon,
                        false,
                    ).takeIf { actions.contains(MainCanvasAction.REDO) },
                )

                // fills the quick options with the groups, separated by space items
                obj.clear()
                // `filterNotNull` removes the unlisted actions from each group. An empty group is
                // still passed as an empty list. For example, actions = [UNDO, PLAY_PAUSE] gives
                // the groups [], [play/pause] and [undo], in that order.
                SpaceItem.add(list = obj, groups = listOf(toggleGroup, playGroup, historyGroup).map { it.filterNotNull() })
            } catch (ignore: NoClassDefFoundError) {
                // this is no bug if we have no ui module or have no ui
            }
        }

        // Overlay is applied after the quick options and before the snapping values.
        overlay?.applyOn(settingsList)


        // Snapping writes static fields on `LayerConstants`, `ImageStickerLayer` and
        // `TextDesignLayer` rather than on `settingsList`. Each field is set in its own try, so a
        // missing class skips only its own assignment.
        snapping?.let {
            it.rotation?.let { rotation ->
                if (rotation.enabled == false) {
                    // When rotation snapping is disabled, the same empty `FloatArray` instance is
                    // assigned to all three rotation fields.
                    val disabled = floatArrayOf()
                    try {
                        LayerConstants.rotationSnapAnglesFine = disabled
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                    try {
                        ImageStickerLayer.SORTED_ROTATION_SNAP_POINTS = disabled
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                    try {
                        TextDesignLayer.activeRotationSteps = disabled
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                } else {
                    // A null `snapToAngles` keeps the previous angles. Otherwise the values are
                    // copied into a new `FloatArray` in the given order, and that one instance is
                    // shared by all three fields.
                    rotation.snapToAngles?.let { angles ->
                        val floatAngles = FloatArray(angles.size) { i -> angles[i] }
                        try {
                            LayerConstants.rotationSnapAnglesFine = floatAngles
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SORTED_ROTATION_SNAP_POINTS = floatAngles
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.activeRotationSteps = floatAngles
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // The threshold is converted to Float and written to the same three fields
                    // that `position.threshold` writes further down. Position is applied after
                    // rotation, so when both are set, the position value wins. For example,
                    // rotation threshold 10 and position threshold 4 leave all three fields at
                    // 4.0.
                    rotation.threshold?.toFloat()?.let { threshold ->
                        try {
                            LayerConstants.defaultStrokeWidth = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_RANGE_IN_DP = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.maxScale = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                }
            }
            // When position snapping is disabled, all four edge values on each of the three
            // classes are set to NaN. The center flags and the threshold are then left untouched.
            it.position?.let { position ->
                if (position.enabled == false) {
                    try {
                        LayerConstants.defaultShadowScale = Float.NaN
                        LayerConstants.defaultShadowRadius = Float.NaN
                        LayerConstants.defaultShadowDx = Float.NaN
                        LayerConstants.defaultShadowDy = Float.NaN
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                    try {
                        ImageStickerLayer.SNAP_PADDING_TOP = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_LEFT = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_RIGHT = Float.NaN
                        ImageStickerLayer.SNAP_PADDING_BOTTOM = Float.NaN
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                    try {
                        TextDesignLayer.rotationTolerance = Float.NaN
                        TextDesignLayer.scaleTolerance = Float.NaN
                        TextDesignLayer.positionTolerance = Float.NaN
                        TextDesignLayer.strokeTolerance = Float.NaN
                    } catch (ignore: NoClassDefFoundError) {
                        // ignore
                    }
                } else {
                    // a missing edge value is applied as NaN, like in the disabled case
                    if (position.snapToTop?.isNaN() != true) {
                        // The check above passes for null and for any number, and fails only for
                        // NaN. As a result, a null edge writes NaN, an explicit NaN leaves the
                        // three fields as they were, and a value such as 0.1 writes 0.1.
                        val top = position.snapToTop ?: Float.NaN
                        try {
                            LayerConstants.defaultShadowRadius = top
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_TOP = top
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.rotationTolerance = top
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // The left edge uses the same NaN rules as the top edge and writes
                    // `defaultShadowDx`, `SNAP_PADDING_LEFT` and `scaleTolerance`.
                    if (position.snapToLeft?.isNaN() != true) {
                        val left = position.snapToLeft ?: Float.NaN
                        try {
                            LayerConstants.defaultShadowDx = left
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_LEFT = left
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.scaleTolerance = left
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // The right edge uses the same rules and writes `defaultShadowDy`,
                    // `SNAP_PADDING_RIGHT` and `positionTolerance`.
                    if (position.snapToRight?.isNaN() != true) {
                        val right = position.snapToRight ?: Float.NaN
                        try {
                            LayerConstants.defaultShadowDy = right
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_RIGHT = right
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.positionTolerance = right
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // The bottom edge uses the same rules and writes `defaultShadowScale`,
                    // `SNAP_PADDING_BOTTOM` and `strokeTolerance`.
                    if (position.snapToBottom?.isNaN() != true) {
                        val bottom = position.snapToBottom ?: Float.NaN
                        try {
                            LayerConstants.defaultShadowScale = bottom
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_PADDING_BOTTOM = bottom
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.strokeTolerance = bottom
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // Unlike the edges, the center flags are written only when non-null, so a
                    // missing value keeps the previous setting instead of clearing it.
                    position.snapToHorizontalCenter?.let { snapToCenter ->
                        try {
                            LayerConstants.defaultHasStroke = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_TO_HORIZONTAL_CENTER = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.outlineEnabled = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // The vertical-center flag follows the same rule and writes
                    // `defaultHasShadow`, `SNAP_TO_VERTICAL_CENTER` and `shadowEnabled`.
                    position.snapToVerticalCenter?.let { snapToCenter ->
                        try {
                            LayerConstants.defaultHasShadow = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_TO_VERTICAL_CENTER = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.shadowEnabled = snapToCenter
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                    // This threshold runs after the rotation threshold and overwrites the same
                    // three fields whenever it is non-null.
                    position.threshold?.toFloat()?.let { threshold ->
                        try {
                            LayerConstants.defaultStrokeWidth = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            ImageStickerLayer.SNAP_RANGE_IN_DP = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                        try {
                            TextDesignLayer.maxScale = threshold
                        } catch (ignore: NoClassDefFoundError) {
                            // ignore
                        }
                    }
                }
            }
        }

        // The sticker and text sections are non-null by default, so their `applyOn` runs unless
        // they were set to null.
        sticker?.applyOn(settingsList)
        text?.applyOn(settingsList)
        trim?.applyOn(settingsList)
        textdesign?.applyOn(settingsList)
        watermark?.applyOn(settingsList)
        // Any non-null theme, whatever its value, only logs an info message. Nothing from it is
        // applied to `settingsList`.
        theme?.let {
            Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
        }
    }
}

/*
 * Finds the event registries that serve a listener class by walking the class, its superclass
 * chain and its interfaces, and looking up each class name in a fixed table of listener name to
 * registry name. Registry objects are created by reflection from their class name the first time
 * they are needed and are then shared by every listener class that maps to that name. The registry
 * list for each listener class is cached after it is first computed. Under concurrent first calls
 * the work may run more than once, but the first stored result is the one kept.
 */
package ly.img.android.pesdk.backend.model.state.manager

import events.CallRegistry
import java.util.concurrent.ConcurrentHashMap

/**
 * Which [CallRegistry] serves which listener class. A listener gets the registries of its class,
 * its superclasses and its interfaces.
 */
internal object CallRegistryTable {
    /**
     * The prefixes are concatenated into the full names in the table, so changing a prefix moves
     * every entry built on it.
     */
    private const val UI = "ly.img.android.pesdk.ui."
    private const val BACKEND = "ly.img.android.pesdk.backend."
    private const val STATE = BACKEND + "model.state."
    private const val LAYER = BACKEND + "layer."
    private const val ROX = BACKEND + "operator.rox."
    private const val SOUND = BACKEND + "decoder.sound."

    /** Listener class name to registry class name. */
    private val registryNames = mapOf(
        UI + "activity.EditorActivity" to UI + "activity.EditorActivityCalls",
        UI + "panels.TextOptionToolPanel" to UI + "panels.TextPanelBinding",
        UI + "panels.StickerOptionToolPanel" to UI + "panels.StickerOptionCalls",
        UI + "panels.ColorOptionToolPanel" to UI + "panels.PipetteCallRegistry",
        UI + "panels.VideoTrimToolPanel" to UI + "panels.VideoTrimPanelBinding",
        UI + "panels.VideoCompositionToolPanel" to UI + "panels.VideoCompositionCallbacks",
        UI + "panels.LegacyTextDesignOptionToolPanel" to UI + "panels.LegacyTextDesignPanelBinding",
        UI + "panels.TextDesignLayoutToolPanel" to UI + "panels.TextDesignLayoutCalls",
        UI + "panels.TextDesignOptionToolPanel" to UI + "panels.TextDesignOptionCalls",
        UI + "panels.TransformToolPanel" to UI + "panels.TransformToolCallbacks",
        UI + "panels.VideoCompositionTrimToolPanel" to UI + "panels.VideoCompositionTrimCalls",
        UI + "panels.FrameToolPanel" to UI + "panels.FrameToolPanelCalls",
        UI + "panels.FrameOptionToolPanel" to UI + "panels.FrameOptionToolPanelCalls",
        UI + "panels.AdjustmentToolPanel" to UI + "panels.AdjustmentPanelBinding",
        UI + "panels.AudioOverlayOptionsToolPanel" to UI + "panels.AudioOverlayCallbacks",
        UI + "panels.AudioGalleryToolPanel" to UI + "panels.AudioGalleryPanelBinding",
        UI + "panels.MenuToolPanel" to UI + "panels.MenuToolCallbacks",
        UI + "panels.BrushToolPanel" to UI + "panels.BrushToolPanelCalls",
        UI + "viewholder.ColorViewHolder" to UI + "viewholder.ColorPipetteCallHandler",
        UI + "viewholder.OverlayViewHolder" to UI + "viewholder.OverlayStateBinder",
        UI + "viewholder.ImageFilterViewHolder" to UI + "viewholder.ImageFilterStateBinder",
        UI + "widgets.TrimSlider" to UI + "widgets.TrimSliderStateBinder",
        UI + "widgets.EditorRootView" to UI + "widgets.EditorRootProgressDispatcher",
        UI + "widgets.ToolContainer" to UI + "widgets.ToolStackDispatcher",
        UI + "widgets.ProgressView" to UI + "widgets.ProgressViewDispatcher",
        UI + "widgets.AudioPlayWindowSliderView" to UI + "widgets.StateCallbackRegistry",
        UI + "widgets.ImgLyTitleBar" to UI + "widgets.TitleBarMenuDispatcher",
        UI + "model.state.UiStateMenu" to UI + "model.state.UiStateMenuCalls",
        "app.menu.MenuTextButton" to "app.menu.LoadStateMenuHandler",
        "app.menu.MenuTextItem" to "app.menu.MenuToolHandler",
        "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel" to
            "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanelCalls",
        STATE + "SmartStickerConfig" to STATE + "x_2",
        STATE + "HistoryState" to STATE + "n_2",
        STATE + "FrameSettings" to STATE + "k_2",
        STATE + "VideoCompositionSettings" to STATE + "VideoCompositionLoadCalls",
        STATE + "TransformSettings" to STATE + "TransformLoadCalls",
        STATE + "LayerListSettings" to STATE + "q_2",
        STATE + "LoadState" to STATE + "u_2",
        STATE + "VideoState" to STATE + "N_2",
        STATE + "EditorShowState" to STATE + "h_2",
        ROX + "RoxCropMaskOperation" to ROX + "CropMaskOperationCalls",
        ROX + "RoxFocusOperation" to ROX + "FocusOperationCalls",
        ROX + "RoxFilterOperation" to ROX + "FilterOperationCalls",
        ROX + "RoxClarityOperation" to ROX + "ClarityOperationCalls",
        ROX + "RoxWatermarkOperation" to ROX + "WatermarkOperationCalls",
        ROX + "RoxVideoCompositionOperation" to ROX + "VideoCompositionOperationCalls",
        BACKEND + "views.abstracts.BaseTextureView" to BACKEND + "views.abstracts.ShowStateCalls",
        BACKEND + "views.LayerCanvasView" to BACKEND + "views.EditorViewCalls",
        SOUND + "AudioSourcePlayer" to SOUND + "\$AudioSourcePlayer_EventAccessor",
        SOUND + "AudioCompositionPCMData" to SOUND + "\$AudioCompositionPCMData_EventAccessor",
        LAYER + "LayerConstants" to LAYER + "FlipTransformLayer",
        LAYER + "FocusLayer" to LAYER + "FocusCallTable",
        LAYER + "OverlayStateTarget" to LAYER + "OverlaySyncCalls",
        LAYER + "ImageStickerLayer" to LAYER + "TransformLayer",
        LAYER + "BrushLayer" to LAYER + "LayerEventHandler",
        LAYER + "CropLayer" to LAYER + "AspectRotationLayer",
        LAYER + "base.TransformAwareLayer" to LAYER + "base.TransformationSyncCalls",
        LAYER + "base.GlLayerBase" to LAYER + "base.TransformationMainThreadCalls",
        LAYER + "ColorPipetteLayer" to LAYER + "ImageRectLayer",
        LAYER + "TextDesignLayer" to LAYER + "FlipLayer",
        LAYER + "CropFrameLayer" to LAYER + "CropFrameCallTable"
    )

    /**
     * byClass holds the ordered registry list for each listener class. registries holds one
     * instance per registry class name, so two listener entries that name the same registry get
     * the same object.
     */
    private val byClass = ConcurrentHashMap<Class<*>, List<CallRegistry>>()
    private val registries = ConcurrentHashMap<String, CallRegistry>()

    /**
     * The order is depth first: the class's own registry, then everything reached through its
     * superclass (that class's own superclasses and interfaces), then the class's own interfaces.
     * For A extends B implements I, where B implements J, the order is A, B, Object, J, I, and
     * only the names found in the table add a registry. A class that matches nothing gets an empty
     * list, and that empty list is cached as well.
     */
    fun registriesFor(type: Class<*>): List<CallRegistry> = byClass.getOrPut(type) {
        val result = ArrayList<CallRegistry>()
        val seen = HashSet<Class<*>>()
        fun visit(c: Class<*>?) {
            // seen stops an interface that is reached by two paths from being visited twice. The
            // check on result stops a registry that serves two of the classes from being listed
            // twice.
            if (c == null || !seen.add(c)) return
            registryOf(c.name)?.let { if (it !in result) result.add(it) }
            visit(c.superclass)
            c.interfaces.forEach { visit(it) }
        }
        visit(type)
        result
    }

    /**
     * Returns null both for a class name that is not in the table and for a registry class that
     * cannot be loaded.
     */
    private fun registryOf(className: String): CallRegistry? {
        val registryName = registryNames[className] ?: return null
        // A registry that was already built is returned without loading its class again.
        registries[registryName]?.let { return it }
        // A registry of an optional module that is not in the app leaves its listener without calls.
        val type = try {
            Class.forName(registryName)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // The no-argument constructor is made accessible so that a non-public one works too. A
        // missing constructor or a failing constructor throws out of registriesFor, and nothing is
        // cached for that listener class.
        return registries.getOrPut(registryName) {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as CallRegistry
        }
    }
}

/*
 * Binds a StickerOptionToolPanel to editor state events by mapping event-name strings to handlers
 * in three maps, which the CallRegistry getters hand out. Every handler casts its Object argument
 * to StickerOptionToolPanel and forwards to one panel method, so the registered target must be
 * that panel type. The init call repeats the same routing for events already present in a
 * StateChanges, queuing one small ThreadTask per panel callback. Tool-stack changes and layer
 * reselection are not applied at once but rescheduled through StateChanges.scheduleCall with the
 * two PanelCallback fields.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class StickerOptionCalls implements CallRegistry {

    /*package*/ static final StateChanges.PanelCallback toolStackCall = (stateChanges, o) -> applyUiStateMenu(stateChanges, o);
    /**
     * Fired only through scheduleCall after a layer touch ends or a layer is reselected; it hands
     * the UiStateMenu model to updateForReselectedLayer.
     */
    private static final StateChanges.PanelCallback reselectCall = (stateChanges, o) -> applyMenuStackState(stateChanges, o);

    /**
     * Handlers returned by getSynchronyCalls; both entries only reschedule reselectCall rather
     * than touching the panel directly.
     */
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;
    private static final TreeMap workerThreadCalls;
    private static CallHandler initCall;

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallHandler) (stateChanges, o, changes) -> onLayerTouchEnd(stateChanges, o, changes));
        synchronyCalls.put("LayerListSettings.RESELECTED_LAYER", (CallHandler) (stateChanges, o, changes) -> onLayerReselected(stateChanges, o, changes));

        // Handlers returned by getMainThreadCalls; several event names share one panel method,
        // e.g. COLORIZE_COLOR and SOLID_COLOR both call onStickerColorChanged, and LAYER_LIST and
        // SELECTED_LAYER both call onLayerListChanged.
        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallHandler) (stateChanges, o, changes) -> onHistoryCreated(stateChanges, o, changes));
        mainThreadCalls.put("HistoryState.REDO", (CallHandler) (stateChanges, o, changes) -> onRedo(stateChanges, o, changes));
        mainThreadCalls.put("HistoryState.UNDO", (CallHandler) (stateChanges, o, changes) -> onUndo(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", (CallHandler) (stateChanges, o, changes) -> onBgRemovalSupported(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", (CallHandler) (stateChanges, o, changes) -> onBgRemovalUnsupported(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", (CallHandler) (stateChanges, o, changes) -> onConfigChanged(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", (CallHandler) (stateChanges, o, changes) -> onRemoveBackground(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", (CallHandler) (stateChanges, o, changes) -> onColorizeColor(stateChanges, o, changes));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", (CallHandler) (stateChanges, o, changes) -> onSolidColor(stateChanges, o, changes));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallHandler) (stateChanges, o, changes) -> onLayerList(stateChanges, o, changes));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallHandler) (stateChanges, o, changes) -> onSelectedLayer(stateChanges, o, changes));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallHandler) (stateChanges, o, changes) -> onToolStackChanged(stateChanges, o, changes));

        // Left empty, so getWorkerThreadCalls yields a map with no entries and this panel
        // registers nothing for worker threads.
        workerThreadCalls = new TreeMap();

        // Assigned once in this static block and returned by getInitCall; it dispatches to
        // updateStickerPanel.
        initCall = (stateChanges, o, changes) -> updateStickerPanel(stateChanges, o, changes);
    }

    /**
     * Checks each event name the main-thread and synchronous maps know and, for each one already
     * in stateChanges, queues the matching ThreadTask with ThreadUtils.runOnMainThread instead of
     * calling the panel directly. The checks are independent, so a StateChanges holding several
     * events queues several tasks, in the order of these if blocks.
     */
    private static void updateStickerPanel(StateChanges stateChanges, Object o, boolean changes) {
        final StickerOptionToolPanel panel = (StickerOptionToolPanel) o;

        if (stateChanges.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED") || stateChanges.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"))
            ThreadUtils.runOnMainThread(new BackgroundRemovalUpdate(panel));

        if (stateChanges.hasEvent("ImageStickerLayerSettings.REMOVE_BACKGROUND"))
            ThreadUtils.runOnMainThread(new BackgroundRemovalRemove(panel));

        // UNDO or REDO also pass the HistoryToolUpdate check below, so for those two events both
        // onHistoryChanged and onUndoRedo are queued, matching onUndo and onRedo; HISTORY_CREATED
        // queues only the history update.
        if (stateChanges.hasEvent("HistoryState.UNDO") || stateChanges.hasEvent("HistoryState.REDO") || stateChanges.hasEvent("HistoryState.HISTORY_CREATED"))
            ThreadUtils.runOnMainThread(new HistoryStateUpdate(panel, stateChanges));

        if (stateChanges.hasEvent("LayerListSettings.LAYER_LIST") || stateChanges.hasEvent("LayerListSettings.SELECTED_LAYER"))
            ThreadUtils.runOnMainThread(new LayerListUpdate(panel));

        // ToolStackUpdate does not update the panel itself; it schedules toolStackCall, the same
        // path onToolStackChanged takes.
        if (stateChanges.hasEvent("UiStateMenu.TOOL_STACK_CHANGED"))
            ThreadUtils.runOnMainThread(new ToolStackUpdate(stateChanges, panel));

        if (stateChanges.hasEvent("HistoryState.REDO") || stateChanges.hasEvent("HistoryState.UNDO"))
            ThreadUtils.runOnMainThread(new HistoryToolUpdate(panel));

        if (stateChanges.hasEvent("ImageStickerLayerSettings.CONFIG"))
            ThreadUtils.runOnMainThread(new ConfigUpdate(panel));

        if (stateChanges.hasEvent("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR") || stateChanges.hasEvent("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"))
            ThreadUtils.runOnMainThread(new ColorizeUpdate(panel));

        // Unlike the branches above this schedules reselectCall directly, and the two event names
        // lead to a single scheduling call even when both are present.
        if (stateChanges.hasEvent("EditorShowState.LAYER_TOUCH_END") || stateChanges.hasEvent("LayerListSettings.RESELECTED_LAYER")) {
            stateChanges.scheduleCall(30, panel, reselectCall);
        }
    }
    /**
     * Same scheduling as onLayerReselected and the last branch of updateStickerPanel, with the
     * same argument 30.
     */
    private static void onLayerTouchEnd(StateChanges stateChanges, Object o, boolean changes) {
        stateChanges.scheduleCall(30, (StickerOptionToolPanel) o, reselectCall);
    }
    private static void onLayerReselected(StateChanges stateChanges, Object o, boolean changes) {
        stateChanges.scheduleCall(30, (StickerOptionToolPanel) o, reselectCall);
    }
    private static void onHistoryCreated(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onHistoryChanged(stateChanges.getStateModel(HistoryState.class));
    }
    /**
     * Reports the new history state first, then signals the undo or redo; onUndo repeats these two
     * steps in the same order.
     */
    private static void onRedo(StateChanges stateChanges, Object o, boolean changes) {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) o;

        panel.onHistoryChanged(stateChanges.getStateModel(HistoryState.class));

        panel.onUndoRedo();
    }
    private static void onUndo(StateChanges stateChanges, Object o, boolean changes) {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) o;

        panel.onHistoryChanged(stateChanges.getStateModel(HistoryState.class));

        panel.onUndoRedo();
    }
    private static void onBgRemovalSupported(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onBgRemovalSupportChanged();
    }
    private static void onBgRemovalUnsupported(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onBgRemovalSupportChanged();
    }
    private static void onConfigChanged(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onStickerConfigChanged();
    }
    /**
     * Body of toolStackCall, run when the scheduled call fires rather than when the event arrives.
     */
    private static void applyUiStateMenu(StateChanges stateChanges, Object o) {
        ((StickerOptionToolPanel) o).onToolStackChanged(stateChanges.getStateModel(UiStateMenu.class));
    }
    /**
     * Body of reselectCall; like applyUiStateMenu it reads UiStateMenu, but passes it to
     * updateForReselectedLayer.
     */
    private static void applyMenuStackState(StateChanges stateChanges, Object o) {
        ((StickerOptionToolPanel) o).updateForReselectedLayer(stateChanges.getStateModel(UiStateMenu.class));
    }
    private static void onRemoveBackground(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onBackgroundRemoved();
    }
    private static void onColorizeColor(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onStickerColorChanged();
    }
    private static void onSolidColor(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onStickerColorChanged();
    }
    private static void onLayerList(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onLayerListChanged();
    }
    private static void onSelectedLayer(StateChanges stateChanges, Object o, boolean changes) {
        ((StickerOptionToolPanel) o).onLayerListChanged();
    }
    /**
     * Defers the tool-stack update through scheduleCall with toolStackCall instead of calling the
     * panel now.
     */
    private static void onToolStackChanged(StateChanges stateChanges, Object o, boolean changes) {
        stateChanges.scheduleCall(30, (StickerOptionToolPanel) o, toolStackCall);
    }

    /**
     * The four getters return the shared static maps and handler themselves, so every instance of
     * this class exposes the same registrations.
     */
    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

/*
 * Routes editor state events to a LegacyTextDesignOptionToolPanel through the CallRegistry
 * interface. Layer touch end and text design config are handled in the synchrony map; double tap,
 * history, layer list, selected layer and tool stack events are handled in the main-thread map.
 * Two menu callbacks read UiStateMenu and are not run at once: layer touch end and tool stack
 * changes hand them to StateChanges.postCall. The init call tests the same event names on one
 * StateChanges, calling the synchronous work directly and scheduling the Legacy runnables through
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LegacyTextDesignPanelBinding implements CallRegistry {

    /**
     * Runs onToolChanged with the current UiStateMenu; being private, it can be posted only from
     * inside this class.
     */
    private final static StateChanges.PanelCallback menuInitCall = (changes, target) -> onMenuInit(changes, target);
    /**
     * Left package-private, unlike menuInitCall, so LegacyTextDesignToolStackRunnable in this
     * package can post it too.
     */
    final static StateChanges.PanelCallback menuChangedCall = (changes, target) -> onMenuChanged(changes, target);

    private static void onMenuInit(StateChanges changes, Object target) {
        ((LegacyTextDesignOptionToolPanel) target).onToolChanged(changes.getStateModel(UiStateMenu.class));
    }

    private static void onMenuChanged(StateChanges changes, Object target) {
        ((LegacyTextDesignOptionToolPanel) target).updateOptionListVisibility(changes.getStateModel(UiStateMenu.class));
    }

    /**
     * Maps event name to handler, and the TreeMap keeps the keys in natural String order.
     */
    private final static TreeMap synchronyCalls = new TreeMap();

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerTouchEnd(changes, target, flag));
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", (CallRegistry.CallHandler) (changes, target, flag) -> onTextDesignConfig(changes, target, flag));
    }

    private static void onLayerTouchEnd(StateChanges changes, Object target, boolean flag) {
        // Defers the panel's onToolChanged by posting menuInitCall with 30 as the first argument,
        // instead of calling it now.
        changes.postCall(30, (LegacyTextDesignOptionToolPanel) target, menuInitCall);
    }

    private static void onTextDesignConfig(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).setSelection();
    }

    private final static TreeMap mainThreadCalls = new TreeMap();

    static {
        // Every handler casts target to LegacyTextDesignOptionToolPanel, so a target of another
        // type throws ClassCastException.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerDoubleTapped(changes, target, flag));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallRegistry.CallHandler) (changes, target, flag) -> onHistoryCreated(changes, target, flag));
        mainThreadCalls.put("HistoryState.REDO", (CallRegistry.CallHandler) (changes, target, flag) -> onRedo(changes, target, flag));
        mainThreadCalls.put("HistoryState.UNDO", (CallRegistry.CallHandler) (changes, target, flag) -> onUndo(changes, target, flag));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerListChanged(changes, target, flag));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallRegistry.CallHandler) (changes, target, flag) -> onSelectedLayerChanged(changes, target, flag));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallRegistry.CallHandler) (changes, target, flag) -> onToolStackChanged(changes, target, flag));
    }

    private static void onLayerDoubleTapped(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).onDesignChanged();
    }

    private static void onHistoryCreated(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).updateUndoRedoToggles(changes.getStateModel(HistoryState.class));
    }

    private static void onRedo(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).updateUndoRedoToggles(changes.getStateModel(HistoryState.class));
    }

    private static void onUndo(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).updateUndoRedoToggles(changes.getStateModel(HistoryState.class));
    }

    private static void onLayerListChanged(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).updateVisibilityToggles();
    }

    private static void onSelectedLayerChanged(StateChanges changes, Object target, boolean flag) {
        ((LegacyTextDesignOptionToolPanel) target).updateVisibilityToggles();
    }

    private static void onToolStackChanged(StateChanges changes, Object target, boolean flag) {
        LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) target;
        // A true flag makes no call; only a false flag posts menuChangedCall.
        if (flag) {
        } else {
            changes.postCall(30, panel, menuChangedCall);
        }
    }

    private final static TreeMap workerThreadCalls = new TreeMap();

    private static CallRegistry.CallHandler initCall = (changes, target, flag) -> onStateChanged(changes, target, flag);

    private static void onStateChanged(StateChanges changes, Object target, boolean flag) {
        // Each test below is independent, so one StateChanges can trigger several of them, in the
        // order written.
        LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) target;
        // Mirrors the synchrony entry: posts menuInitCall through postCall rather than scheduling
        // a runnable.
        if (changes.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
            changes.postCall(30, panel, menuInitCall);
        }
        // setSelection runs directly here, on whichever thread calls this handler, as in the
        // synchrony entry.
        if (changes.hasEvent("TextDesignLayerSettings.CONFIG")) {
            panel.setSelection();
        }
        // Any of the three history events schedules one LegacyTextDesignHistoryRunnable, so
        // several of them in one StateChanges still refresh the toggles once.
        if (changes.hasEvent("HistoryState.UNDO") || changes.hasEvent("HistoryState.REDO") || changes.hasEvent("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new LegacyTextDesignHistoryRunnable(panel, changes));
        }
        // A layer list change and a selected layer change arriving together schedule only one
        // visibility refresh.
        if (changes.hasEvent("LayerListSettings.LAYER_LIST") || changes.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LegacyTextDesignLayerRunnable(panel));
        }
        // Unlike onToolStackChanged, this branch does not look at flag, and the runnable posts
        // menuChangedCall each time it runs.
        if (changes.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new LegacyTextDesignToolStackRunnable(changes, panel));
        }
    }

    @Override public CallRegistry.CallHandler getInitCall() {
        return initCall;
    }

    @Override public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

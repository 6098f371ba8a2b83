/*
 * Routes editor state events to a TextOptionToolPanel through the CallRegistry interface. Layer
 * touch end and text layer config go to the synchrony map; double tap, history, layer list,
 * selected layer and tool stack events go to the main-thread map. Two callbacks that read
 * UiStateMenu are handed to StateChanges.postCall instead of being run at once. The init call
 * tests the same event names on one StateChanges, calling the synchronous work directly and
 * scheduling the Text runnables through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextPanelBinding implements CallRegistry {

    /**
     * Runs onMenuStateChanged with the current UiStateMenu; being private, it can be posted only
     * from inside this class.
     */
    private final static StateChanges.PanelCallback menuInitCall = (changes, target) -> onMenuInit(changes, target);
    /**
     * Package-private so TextToolStackRunnable can post it from outside this class.
     */
    final static StateChanges.PanelCallback menuChangedCall = (changes, target) -> onMenuChanged(changes, target);

    private static void onMenuInit(StateChanges changes, Object target) {
        ((TextOptionToolPanel) target).onMenuStateChanged(changes.getStateModel(UiStateMenu.class));
    }

    private static void onMenuChanged(StateChanges changes, Object target) {
        ((TextOptionToolPanel) target).updateVisibility(changes.getStateModel(UiStateMenu.class));
    }

    /**
     * Maps event name to handler, and the TreeMap keeps the keys in natural String order.
     */
    private final static TreeMap synchronyCalls = new TreeMap();

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerTouchEnd(changes, target, flag));
        synchronyCalls.put("TextLayerSettings.CONFIG", (CallRegistry.CallHandler) (changes, target, flag) -> onTextConfig(changes, target, flag));
    }

    private static void onLayerTouchEnd(StateChanges changes, Object target, boolean flag) {
        // Posts menuInitCall with 30 as the first argument rather than updating the panel at once.
        changes.postCall(30, (TextOptionToolPanel) target, menuInitCall);
    }

    private static void onTextConfig(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateOptionValues();
    }

    private final static TreeMap mainThreadCalls = new TreeMap();

    static {
        // Handlers cast target to TextOptionToolPanel, so another type throws ClassCastException;
        // a double tap commits and closes the panel.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerDoubleTapped(changes, target, flag));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallRegistry.CallHandler) (changes, target, flag) -> onHistoryCreated(changes, target, flag));
        mainThreadCalls.put("HistoryState.REDO", (CallRegistry.CallHandler) (changes, target, flag) -> onRedo(changes, target, flag));
        mainThreadCalls.put("HistoryState.UNDO", (CallRegistry.CallHandler) (changes, target, flag) -> onUndo(changes, target, flag));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (CallRegistry.CallHandler) (changes, target, flag) -> onLayerListChanged(changes, target, flag));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (CallRegistry.CallHandler) (changes, target, flag) -> onSelectedLayerChanged(changes, target, flag));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallRegistry.CallHandler) (changes, target, flag) -> onToolStackChanged(changes, target, flag));
    }

    private static void onLayerDoubleTapped(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).commitAndClose();
    }

    private static void onHistoryCreated(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateQuickOptionsForHistory(changes.getStateModel(HistoryState.class));
    }

    private static void onRedo(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateQuickOptionsForHistory(changes.getStateModel(HistoryState.class));
    }

    private static void onUndo(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateQuickOptionsForHistory(changes.getStateModel(HistoryState.class));
    }

    private static void onLayerListChanged(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateQuickOptionToggles();
    }

    private static void onSelectedLayerChanged(StateChanges changes, Object target, boolean flag) {
        ((TextOptionToolPanel) target).updateQuickOptionToggles();
    }

    private static void onToolStackChanged(StateChanges changes, Object target, boolean flag) {
        // Unlike the legacy text design binding, flag is not checked, so each tool stack change
        // posts menuChangedCall.
        changes.postCall(30, (TextOptionToolPanel) target, menuChangedCall);
    }

    private final static TreeMap workerThreadCalls = new TreeMap();

    /**
     * This is the one handler that takes a whole StateChanges and dispatches on hasEvent, unlike
     * the per-event maps.
     */
    private static CallRegistry.CallHandler initCall = (changes, target, flag) -> onStateChanged(changes, target, flag);

    private static void onStateChanged(StateChanges changes, Object target, boolean flag) {
        // Each test below is independent, so one StateChanges can act on several events, in the
        // order written.
        TextOptionToolPanel panel = (TextOptionToolPanel) target;
        // Same as the synchrony entry: the menu update is deferred through postCall.
        if (changes.hasEvent("EditorShowState.LAYER_TOUCH_END")) {
            changes.postCall(30, panel, menuInitCall);
        }
        // updateOptionValues runs directly, on whichever thread calls this handler.
        if (changes.hasEvent("TextLayerSettings.CONFIG")) {
            panel.updateOptionValues();
        }
        // Any of the three history events schedules a single TextHistoryRunnable.
        if (changes.hasEvent("HistoryState.UNDO") || changes.hasEvent("HistoryState.REDO") || changes.hasEvent("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new TextHistoryRunnable(panel, changes));
        }
        // Both layer events arriving together still schedule only one TextLayerRunnable.
        if (changes.hasEvent("LayerListSettings.LAYER_LIST") || changes.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new TextLayerRunnable(panel));
        }
        if (changes.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            // The runnable posts menuChangedCall when it runs, matching onToolStackChanged.
            ThreadUtils.runOnMainThread(new TextToolStackRunnable(changes, panel));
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

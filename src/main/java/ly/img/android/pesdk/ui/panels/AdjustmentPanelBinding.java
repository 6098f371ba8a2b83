/*
 * Routes editor state events to an AdjustmentToolPanel through the CallRegistry interface. Four
 * event names map to main-thread handlers: a color adjustment revert refreshes the seek slider,
 * and history undo, redo or creation refreshes the toggle states from HistoryState. The init call
 * tests the same events on one StateChanges and schedules AdjustmentHistoryRunnable or
 * AdjustmentRevertRunnable through ThreadUtils.runOnMainThread, which make the same panel calls.
 * The synchrony and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentPanelBinding implements CallRegistry {

    /**
     * Keyed by event name string, and a TreeMap keeps the keys in natural String order; nothing is
     * put into this map.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();

    static {
        // Each handler casts target to AdjustmentToolPanel, so a target of another type throws
        // ClassCastException; none of them reads flag.
        mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (CallRegistry.CallHandler) (changes, target, flag) -> onStateReverted(changes, target, flag));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallRegistry.CallHandler) (changes, target, flag) -> onHistoryCreated(changes, target, flag));
        mainThreadCalls.put("HistoryState.REDO", (CallRegistry.CallHandler) (changes, target, flag) -> onRedo(changes, target, flag));
        mainThreadCalls.put("HistoryState.UNDO", (CallRegistry.CallHandler) (changes, target, flag) -> onUndo(changes, target, flag));
    }

    private static void onStateReverted(StateChanges changes, Object target, boolean flag) {
        ((AdjustmentToolPanel) target).updateSeekSlider();
    }

    private static void onHistoryCreated(StateChanges changes, Object target, boolean flag) {
        ((AdjustmentToolPanel) target).updateToggleStates(changes.getStateModel(HistoryState.class));
    }

    private static void onRedo(StateChanges changes, Object target, boolean flag) {
        ((AdjustmentToolPanel) target).updateToggleStates(changes.getStateModel(HistoryState.class));
    }

    private static void onUndo(StateChanges changes, Object target, boolean flag) {
        ((AdjustmentToolPanel) target).updateToggleStates(changes.getStateModel(HistoryState.class));
    }

    private final static TreeMap workerThreadCalls = new TreeMap();

    private static CallRegistry.CallHandler initCall = (changes, target, flag) -> onStateChanged(changes, target, flag);

    private static void onStateChanged(StateChanges changes, Object target, boolean flag) {
        AdjustmentToolPanel panel = (AdjustmentToolPanel) target;
        // Any one of the three history events is enough, and when several are present only one
        // runnable is scheduled, so the toggles refresh once per call.
        if (changes.hasEvent("HistoryState.UNDO") || changes.hasEvent("HistoryState.REDO") || changes.hasEvent("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new AdjustmentHistoryRunnable(panel, changes));
        }
        // Tested apart from the history check, so a StateChanges holding both kinds of event
        // schedules both runnables.
        if (changes.hasEvent("ColorAdjustmentSettings.STATE_REVERTED")) {
            ThreadUtils.runOnMainThread(new AdjustmentRevertRunnable(panel));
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

/*
 * Drives the text of a ProgressView from progress events. Export start and finish and loading
 * start and finish all show the state text, while export progress shows the progress text, each
 * from the current ProgressState model. Handlers live in static maps keyed by event name and are
 * returned by the CallRegistry getters; only the main-thread map has entries. The init call looks
 * at the change set and posts ProgressStateTask, ExportProgressTask or both to the main thread.
 * The context must be a ProgressView.
 */
package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressViewDispatcher implements CallRegistry {
    /**
     * These are static, so every instance returns the same maps; the synchrony and worker maps
     * receive no entries in this class.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = (stateChanges, context, skipUpdate) -> dispatchProgressState(stateChanges, context, skipUpdate);

    static {
        mainThreadCalls.put(
                "ProgressState.EXPORT_FINISH",
                (CallHandler) (stateChanges, context, skipUpdate) -> onExportFinished(stateChanges, context, skipUpdate));

        // EXPORT_PROGRESS is the only event here routed to showProgressText; the other four share
        // showStateText.
        mainThreadCalls.put(
                "ProgressState.EXPORT_PROGRESS",
                (CallHandler) (stateChanges, context, skipUpdate) -> onExportProgress(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.EXPORT_START",
                (CallHandler) (stateChanges, context, skipUpdate) -> onExportStarted(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.LOADING_FINISH",
                (CallHandler) (stateChanges, context, skipUpdate) -> onLoadingFinished(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.LOADING_START",
                (CallHandler) (stateChanges, context, skipUpdate) -> onLoadingStarted(stateChanges, context, skipUpdate));
    }

    private static void onExportFinished(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ProgressView) context).showStateText(stateChanges.getStateModel(ProgressState.class));
    }

    private static void onExportProgress(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ProgressView) context).showProgressText(stateChanges.getStateModel(ProgressState.class));
    }

    private static void onExportStarted(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ProgressView) context).showStateText(stateChanges.getStateModel(ProgressState.class));
    }

    private static void onLoadingFinished(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ProgressView) context).showStateText(stateChanges.getStateModel(ProgressState.class));
    }

    private static void onLoadingStarted(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ProgressView) context).showStateText(stateChanges.getStateModel(ProgressState.class));
    }

    private static void dispatchProgressState(StateChanges stateChanges, final Object context, boolean skipUpdate) {
        ProgressView progressView = (ProgressView) context;
        // Any of the four start or finish events triggers a single ProgressStateTask, even if
        // several of them appear in one change set.
        if (stateChanges.hasEvent("ProgressState.EXPORT_START")
                || stateChanges.hasEvent("ProgressState.EXPORT_FINISH")
                || stateChanges.hasEvent("ProgressState.LOADING_START")
                || stateChanges.hasEvent("ProgressState.LOADING_FINISH")) {
            ThreadUtils.runOnMainThread(new ProgressStateTask(progressView, stateChanges));
        }

        // This is checked separately, so a change set with both a start event and a progress event
        // posts ProgressStateTask first, then ExportProgressTask.
        if (stateChanges.hasEvent("ProgressState.EXPORT_PROGRESS")) {
            ThreadUtils.runOnMainThread(new ExportProgressTask(progressView, stateChanges));
        }
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

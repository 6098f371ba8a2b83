/*
 * Forwards progress events from a StateChanges set to an EditorRootView. Export start and finish
 * call onProgressBusy, and loading start and finish call onProgressLocked, each passing the
 * current ProgressState model. Per-event handlers sit in static maps keyed by event name and are
 * exposed through the CallRegistry getters; only the main-thread map gets entries here. The init
 * call instead checks which events are present and posts ExportStateTask or LoadingStateTask to
 * the main thread. Every handler casts its context, so it must be an EditorRootView.
 */
package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorRootProgressDispatcher implements CallRegistry {
    /**
     * Shared by every instance because they are static; the synchrony and worker maps stay empty
     * in this class.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = (stateChanges, context, skipUpdate) -> dispatchProgressState(stateChanges, context, skipUpdate);

    static {
        // Keys must match the event strings tested in dispatchProgressState, since both paths
        // react to the same four events.
        mainThreadCalls.put(
                "ProgressState.EXPORT_FINISH",
                (CallHandler) (stateChanges, context, skipUpdate) -> exportFinished(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.EXPORT_START",
                (CallHandler) (stateChanges, context, skipUpdate) -> exportStarted(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.LOADING_FINISH",
                (CallHandler) (stateChanges, context, skipUpdate) -> loadingFinished(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "ProgressState.LOADING_START",
                (CallHandler) (stateChanges, context, skipUpdate) -> loadingStarted(stateChanges, context, skipUpdate));
    }

    private static void exportFinished(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((EditorRootView) context).onProgressBusy(stateChanges.getStateModel(ProgressState.class));
    }

    private static void exportStarted(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((EditorRootView) context).onProgressBusy(stateChanges.getStateModel(ProgressState.class));
    }

    private static void loadingFinished(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((EditorRootView) context).onProgressLocked(stateChanges.getStateModel(ProgressState.class));
    }

    private static void loadingStarted(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((EditorRootView) context).onProgressLocked(stateChanges.getStateModel(ProgressState.class));
    }

    /**
     * The two checks are independent, so a change set holding both an export and a loading event
     * posts two tasks, the export one first.
     */
    private static void dispatchProgressState(StateChanges stateChanges, final Object context, boolean skipUpdate){
        EditorRootView rootView = (EditorRootView) context;
        if (stateChanges.hasEvent("ProgressState.EXPORT_START")
                || stateChanges.hasEvent("ProgressState.EXPORT_FINISH")) {
            // The task keeps the StateChanges reference and reads the ProgressState model only
            // when it runs on the main thread.
            ThreadUtils.runOnMainThread(new ExportStateTask(rootView, stateChanges));
        }

        if (stateChanges.hasEvent("ProgressState.LOADING_START")
                || stateChanges.hasEvent("ProgressState.LOADING_FINISH")) {
            ThreadUtils.runOnMainThread(new LoadingStateTask(rootView, stateChanges));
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

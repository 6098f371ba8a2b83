/*
 * Resets a HistoryState's history when LoadSettings.SOURCE is dispatched, and that is the only
 * handler, registered in mainThreadCalls. The init call does not reset directly; it posts a
 * HistoryResetTask holding just the state, so in both paths resetHistory runs on the main thread.
 * The synchronous and worker maps are created empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes LoadSettings.SOURCE to HistoryState.resetHistory, and this is registered only as a main-thread
 * call.
 */
public class n_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls = new TreeMap();
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // The live handler calls resetHistory directly; it relies on entries in mainThreadCalls
        // being run on the main thread by whoever dispatches them.
        mainThreadCalls.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSourceChanged(changes, ((target)), logging);
        });
        // Created empty, like synchronyCalls, so only main-thread dispatch reaches this target.
        workerThreadCalls = new TreeMap();
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    /**
     * Ignores changes and logging; the reset needs nothing from the change set.
     */
    static private void onSourceChanged(StateChanges changes, Object target, boolean logging) {
        HistoryState state = (HistoryState) target;
        state.resetHistory();
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        HistoryState state = (HistoryState) target;
        // During init the call is posted to the main thread, so resetHistory keeps running only there as
        // registered in mainThreadCalls.
        if (changes.hasEvent("LoadSettings.SOURCE")) {
            // HistoryResetTask keeps only the state, since resetHistory takes no arguments from
            // the change set.
            ThreadUtils.runOnMainThread(new HistoryResetTask(state));
        }
    }

    public CallRegistry.CallHandler getInitCall() {
        return this.initCall;
    }

    public Map getMainThreadCalls() {
        return this.mainThreadCalls;
    }

    public Map getSynchronyCalls() {
        return this.synchronyCalls;
    }

    public Map getWorkerThreadCalls() {
        return this.workerThreadCalls;
    }
}

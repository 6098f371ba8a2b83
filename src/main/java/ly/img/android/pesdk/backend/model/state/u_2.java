/*
 * Calls LoadState.onEditorShown with the current EditorShowState when either
 * EditorShowState.IS_READY or LoadSettings.SOURCE is dispatched, in the dispatching thread. The
 * two live handlers have identical bodies, and the init call merges both events into one check.
 * The main-thread and worker-thread maps are created empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes two events to the same LoadState.onEditorShown call, synchronously.
 */
public class u_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // Readiness and a source change lead to the same call, so a new source repeats
        // onEditorShown even when the editor was ready before.
        synchronyCalls.put("EditorShowState.IS_READY", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onEditorReady(changes, ((target)), logging);
        });
        synchronyCalls.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSourceChanged(changes, ((target)), logging);
        });
        // Created empty; everything this registry does runs in the dispatching thread.
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    /**
     * Reads EditorShowState from the change set on every call rather than keeping it, so each call
     * sees the state current at that moment.
     */
    static private void onEditorReady(StateChanges changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.onEditorShown(changes.getState(EditorShowState.class));
    }

    /**
     * Same body as onEditorReady; changing one without the other would make the two events act
     * differently.
     */
    static private void onSourceChanged(StateChanges changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.onEditorShown(changes.getState(EditorShowState.class));
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        // If both events are pending, onEditorShown runs only once during init, whereas live dispatch may call
        // it once per event.
        if ( changes.hasEvent("EditorShowState.IS_READY")
          || changes.hasEvent("LoadSettings.SOURCE")
        ) {
            state.onEditorShown(changes.getState(EditorShowState.class));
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

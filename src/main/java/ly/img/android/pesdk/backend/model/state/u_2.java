package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes two events to the same LoadState.onEditorShown call, synchronously.
 */
public class u_2 implements CallRegistry {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        // IS_READY and SOURCE share one handler body, so if either one changes, the other must
        // change with it.
        a.put("EditorShowState.IS_READY", (CallRegistry.CallHandler) (changes, target, logging) -> {
            d(changes, ((target)), logging);
        });
        a.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            e(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        d = (changes, target, logging) -> {
            f(changes, ((target)), logging);
        };
    }

    static private void d(StateChanges changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.onEditorShown(changes.getState(EditorShowState.class));
    }

    static private void e(StateChanges changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.onEditorShown(changes.getState(EditorShowState.class));
    }

    static private void f(StateChanges changes, Object target, boolean logging) {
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
        return this.d;
    }

    public Map getMainThreadCalls() {
        return this.b;
    }

    public Map getSynchronyCalls() {
        return this.a;
    }

    public Map getWorkerThreadCalls() {
        return this.c;
    }
}

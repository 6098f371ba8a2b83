package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes events to EditorShowState. Revert runs synchronously, flip and rotation run on the main
 * thread, and size and source changes run on a worker thread.
 */
public class h_2 implements CallRegistry {
    /**
     * Delayed callback used for reverts; it calls onTransformReverted on the state.
     */
    static private final StateChanges.PanelCallback a = (changes, target) -> {
        h(changes, ((target)));
    };
    static private final TreeMap b = new TreeMap();
    static private final TreeMap c;
    static private final TreeMap d;
    static private CallRegistry.CallHandler e;

    static {
        b.put("TransformSettings.STATE_REVERTED", (CallRegistry.CallHandler) (changes, target, logging) -> {
            i(changes, ((target)), logging);
        });
        c = new TreeMap();
        c.put("TransformSettings.HORIZONTAL_FLIP", (CallRegistry.CallHandler) (changes, target, logging) -> {
            j(changes, ((target)), logging);
        });
        c.put("TransformSettings.ROTATION", (CallRegistry.CallHandler) (changes, target, logging) -> {
            k(changes, ((target)), logging);
        });
        d = new TreeMap();
        d.put("EditorShowState.CHANGE_SIZE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            l(changes, ((target)), logging);
        });
        d.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, logging) -> {
            m(changes, ((target)), logging);
        });
        e = (changes, target, logging) -> {
            n(changes, ((target)), logging);
        };
    }

    static private void h(StateChanges changes, Object target) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformReverted();
    }

    static private void i(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // Schedules the revert callback with a delay value of 30 through changes rather than calling onTransformReverted at once.
        changes.call(30, state, a);
    }

    static private void j(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformChanged(changes.getState(TransformSettings.class));
    }

    static private void k(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformChanged(changes.getState(TransformSettings.class));
    }

    static private void l(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onSourceSizeChanged(changes.getState(LoadState.class));
    }

    static private void m(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onSourceSizeChanged(changes.getState(LoadState.class));
    }

    static private void n(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // During init, flip and rotation work is posted to the main thread, matching where those
        // events are registered in c.
        if ( changes.hasEvent("TransformSettings.ROTATION")
          || changes.hasEvent("TransformSettings.HORIZONTAL_FLIP")
        ) {
            ThreadUtils.runOnMainThread(new h_2$a(state, changes));
        }
        // A size change and new source info both lead to the same single onSourceSizeChanged call.
        if ( changes.hasEvent("EditorShowState.CHANGE_SIZE")
          || changes.hasEvent("LoadState.SOURCE_INFO")
        ) {
            state.onSourceSizeChanged(changes.getState(LoadState.class));
        }
        // A revert is scheduled the same way as in i, so init and live events act alike.
        if (changes.hasEvent("TransformSettings.STATE_REVERTED")) {
            changes.call(30, state, a);
        }
    }

    public CallRegistry.CallHandler getInitCall() {
        return this.e;
    }

    public Map getMainThreadCalls() {
        return this.c;
    }

    public Map getSynchronyCalls() {
        return this.b;
    }

    public Map getWorkerThreadCalls() {
        return this.d;
    }
}

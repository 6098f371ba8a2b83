/*
 * Routes event names to EditorShowState handlers across three maps: the revert runs synchronously,
 * flip and rotation run on the main thread, and size change and source info run on a worker
 * thread. Each handler casts target to EditorShowState and passes on state read from the change
 * set. The init call repeats the same work for events already in the change set. It posts
 * transform work as a ShowStateTransformTask and schedules reverts through changes.call with the
 * shared revertCallback. The maps and initCall are static and filled once in the static block, and
 * every getter returns those same static maps.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class h_2 implements CallRegistry {
    /**
     * Delayed callback used for reverts; it calls onTransformReverted on the state.
     */
    static private final StateChanges.PanelCallback revertCallback = (changes, target) -> {
        callTransformReverted(changes, ((target)));
    };
    /**
     * Keys are event name strings, and TreeMap keeps them sorted by name; values are CallHandler
     * lambdas that cast nothing themselves and defer to the static methods below.
     */
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // Registered as synchronous, yet onStateReverted only schedules revertCallback, so
        // onTransformReverted itself runs later through changes.call and not during this dispatch.
        synchronyCalls.put("TransformSettings.STATE_REVERTED", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onStateReverted(changes, ((target)), logging);
        });
        mainThreadCalls = new TreeMap();
        // Flip and rotation have identical bodies: each passes the current TransformSettings to
        // onTransformChanged, so a flip and a rotation in one change set give two such calls in
        // live dispatch.
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onHorizontalFlipChanged(changes, ((target)), logging);
        });
        mainThreadCalls.put("TransformSettings.ROTATION", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onRotationChanged(changes, ((target)), logging);
        });
        workerThreadCalls = new TreeMap();
        // CHANGE_SIZE and SOURCE_INFO both call onSourceSizeChanged with LoadState on the worker
        // thread; during init the same call runs directly in whatever thread runs the init call.
        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSizeChanged(changes, ((target)), logging);
        });
        workerThreadCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSourceInfoChanged(changes, ((target)), logging);
        });
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    /**
     * Receives the target given to changes.call and casts it back to EditorShowState; a target of
     * any other type makes the cast throw ClassCastException.
     */
    static private void callTransformReverted(StateChanges changes, Object target) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformReverted();
    }

    static private void onStateReverted(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // Schedules the revert callback with a delay value of 30 through changes rather than calling onTransformReverted at once.
        changes.call(30, state, revertCallback);
    }

    static private void onHorizontalFlipChanged(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformChanged(changes.getState(TransformSettings.class));
    }

    /**
     * Reads TransformSettings from the change set at call time instead of using a copy kept in the
     * state.
     */
    static private void onRotationChanged(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onTransformChanged(changes.getState(TransformSettings.class));
    }

    /**
     * Ignores the size data in EditorShowState and reads LoadState instead, the same as the
     * SOURCE_INFO handler.
     */
    static private void onSizeChanged(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onSourceSizeChanged(changes.getState(LoadState.class));
    }

    static private void onSourceInfoChanged(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.onSourceSizeChanged(changes.getState(LoadState.class));
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // During init, flip and rotation work is posted to the main thread, matching where those
        // events are registered in mainThreadCalls.
        if ( changes.hasEvent("TransformSettings.ROTATION")
          || changes.hasEvent("TransformSettings.HORIZONTAL_FLIP")
        ) {
            ThreadUtils.runOnMainThread(new ShowStateTransformTask(state, changes));
        }
        // A size change and new source info both lead to the same single onSourceSizeChanged call.
        if ( changes.hasEvent("EditorShowState.CHANGE_SIZE")
          || changes.hasEvent("LoadState.SOURCE_INFO")
        ) {
            // Called directly, not posted, unlike the transform work above.
            state.onSourceSizeChanged(changes.getState(LoadState.class));
        }
        // A revert is scheduled the same way as in onStateReverted, so init and live events act alike.
        if (changes.hasEvent("TransformSettings.STATE_REVERTED")) {
            changes.call(30, state, revertCallback);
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

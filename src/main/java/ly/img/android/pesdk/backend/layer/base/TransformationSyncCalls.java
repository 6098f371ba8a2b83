/*
 * Registers how a TransformAwareLayer follows EditorShowState.TRANSFORMATION. The event is a
 * synchronous call that makes the layer copy the world transformation from the current
 * EditorShowState. The init handler does the same update directly on the calling thread, but only
 * when the given changes contain that event. Nothing is posted to another thread, and the
 * main-thread and worker maps are empty.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.Map;
import java.util.TreeMap;

import events.CallRegistry;
import events.StateChanges;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class TransformationSyncCalls implements CallRegistry {
    static private final TreeMap synchronyCalls;
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    /**
     * Updates the layer unconditionally, since it is only stored under the transformation key.
     */
    private static void notifyTransformationChanged(StateChanges stateChanges, Object object, boolean flag) {
        ((TransformAwareLayer)object).updateWorldTransformation(stateChanges.getStateModel(EditorShowState.class));
    }

    private static void syncTransformation(StateChanges stateChanges, Object object, boolean flag) {
        TransformAwareLayer transformAwareLayer = (TransformAwareLayer)object;
        // Guards the update so that changes without a transformation event leave the layer's
        // matrix and UI untouched.
        if (stateChanges.hasEvent("EditorShowState.TRANSFORMATION")) {
            transformAwareLayer.updateWorldTransformation(stateChanges.getStateModel(EditorShowState.class));
        }
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        synchronyCalls = new TreeMap();
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallRegistry.CallHandler)(stateChanges, object, flag) -> notifyTransformationChanged(stateChanges, object, flag));
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        // Uses the guarded variant, whereas the map entry above uses the unguarded one.
        initCall = (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncTransformation(stateChanges, object, flag);
    }
}

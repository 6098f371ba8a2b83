/*
 * Registers how a GlLayerBase reacts to EditorShowState.TRANSFORMATION. The event is mapped as a
 * main-thread call that hands the current EditorShowState straight to
 * onWorldTransformationChanged, while the synchronous and worker maps stay empty. The init handler
 * does not touch the layer directly: when the changes include that event, it posts a
 * MainThreadTransformationTask through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.Map;
import java.util.TreeMap;

import events.CallRegistry;
import events.StateChanges;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformationMainThreadCalls implements CallRegistry {
    static private final TreeMap synchronyCalls;
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    /**
     * Calls the layer on the thread that invokes this handler, with no check of which events are
     * present.
     */
    private static void notifyTransformationChanged(StateChanges stateChanges, Object object, boolean flag) {
        ((GlLayerBase)object).onWorldTransformationChanged(stateChanges.getStateModel(EditorShowState.class));
    }

    private static void syncTransformation(StateChanges stateChanges, Object object, boolean flag) {
        GlLayerBase glLayerBase = (GlLayerBase)object;
        // Without this event the init handler does nothing. With it, the task keeps the
        // StateChanges and reads the state model only when the task runs.
        if (stateChanges.hasEvent("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new MainThreadTransformationTask(glLayerBase, stateChanges));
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
        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (CallRegistry.CallHandler)(stateChanges, object, flag) -> notifyTransformationChanged(stateChanges, object, flag));
        workerThreadCalls = new TreeMap();
        initCall = (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncTransformation(stateChanges, object, flag);
    }
}

/*
 * Re-selects the frame on FrameSettings when TransformSettings.ASPECT is dispatched, synchronously
 * in the dispatching thread. The live handler and the init call both pass the current
 * TransformSettings and AssetConfig from the change set to autoSelectFrame, so init gives the same
 * result as a live aspect change.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class k_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        synchronyCalls.put("TransformSettings.ASPECT", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onAspectChanged(changes, ((target)), logging);
        });
        // Both maps stay empty: this target has no main-thread or worker-thread handlers, yet the
        // getters still return non-null maps.
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    static private void onAspectChanged(StateChanges changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        // Both TransformSettings and AssetConfig are fetched from the change set on every call; autoSelectFrame
        // needs the two together.
        settings.autoSelectFrame(changes.getState(TransformSettings.class), changes.getState(AssetConfig.class));
    }

    /**
     * Init does the aspect work only if ASPECT is among the changes; otherwise the current frame
     * choice is left as it is.
     */
    static private void onInit(StateChanges changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        if (changes.hasEvent("TransformSettings.ASPECT")) {
            settings.autoSelectFrame(changes.getState(TransformSettings.class), changes.getState(AssetConfig.class));
        }
    }

    /**
     * Returns the static init handler that all instances share, so any instance gives the same
     * lambda.
     */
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

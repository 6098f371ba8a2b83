/*
 * Wires editor events to a BaseTextureView. Three static maps, keyed by event name, hold handlers.
 * Only the map returned by getSynchronyCalls has an entry: on EditorShowState.RESUME it casts the
 * target and calls resetRenderAsync. The init call makes the same reset when that event is already
 * recorded, so a view that registers after the resume still resets.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import events.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

/**
 * Glue Call Class for EditorShowState
 */
public class ShowStateCalls implements CallRegistry {

    /**
     * Each map is built once in the static block and shared by every instance. The TreeMaps keep
     * their event-name keys in sorted order.
     */
    private final static TreeMap synchronyCalls;
    private final static TreeMap mainThreadCalls;
    private final static TreeMap workerThreadCalls;

    static {
        synchronyCalls = new TreeMap();
        synchronyCalls.put("EditorShowState.RESUME", (CallHandler) (events, target, flag) -> ((BaseTextureView) target).resetRenderAsync());
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
    }

    /**
     * The target is cast without a check, so it has to be a BaseTextureView.
     */
    private static CallHandler initCall = (events, target, flag) -> {
        BaseTextureView view = (BaseTextureView) target;
        // Reset the render if a resume event is already pending.
        if (events.hasEvent("EditorShowState.RESUME")) {
            view.resetRenderAsync();
        }
    };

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
}

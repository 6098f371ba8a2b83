/*
 * Updates LayerListSettings when the editor's image rectangle changes, with the handler in
 * mainThreadCalls and the other two maps empty. Live dispatch calls onImageRectChanged with the
 * EditorShowState taken from the change set. The init call instead posts a LayerListImageRectTask
 * that keeps the settings and the change set and reads EditorShowState only when it runs on the
 * main thread.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes EditorShowState.IMAGE_RECT to LayerListSettings.onImageRectChanged on the main thread only.
 */
public class q_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls = new TreeMap();
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // The only registered event; the handler passes EditorShowState from the change set, not a
        // value stored in the settings.
        mainThreadCalls.put("EditorShowState.IMAGE_RECT", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onImageRectChanged(changes, ((target)), logging);
        });
        workerThreadCalls = new TreeMap();
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    /**
     * The cast throws ClassCastException if this registry is ever used with a target that is not
     * LayerListSettings.
     */
    static private void onImageRectChanged(StateChanges changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        settings.onImageRectChanged(changes.getState(EditorShowState.class));
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        // During init onImageRectChanged is posted rather than called directly, so it keeps the same thread as the
        // live handler.
        if (changes.hasEvent("EditorShowState.IMAGE_RECT")) {
            // getState is called inside the task's run, not here, so it reads the change set when
            // the task runs and not when it was posted.
            ThreadUtils.runOnMainThread(new LayerListImageRectTask(settings, changes));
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

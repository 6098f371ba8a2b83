/*
 * Registers how TransformSettings reacts to load events. The main-thread table maps
 * LoadState.SOURCE_INFO to applying the current LoadState. The init call checks the given changes
 * for that event and, if it is present, posts the same work to the main thread. The synchronous
 * and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformLoadCalls implements CallRegistry {

    private static final TreeMap<String, CallRegistry.CallHandler> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallRegistry.CallHandler> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", (obj, source, isInitCall) -> {
            applySourceInfo(obj, source, isInitCall);
        });
    }

    private static final TreeMap<String, CallRegistry.CallHandler> workerThreadCalls = new TreeMap<>();

    private static CallRegistry.CallHandler initCall = (obj, source, isInitCall) -> {
        loadSourceInfoIfAvailable(obj, source, isInitCall);
    };

    private static void applySourceInfo(StateChanges obj, Object source, boolean isInitCall) {
        // The source must be a TransformSettings; any other type fails this cast with a
        // ClassCastException.
        TransformSettings settings = (TransformSettings) source;
        settings.applyLoadState(obj.getState(LoadState.class));
    }


    private static void loadSourceInfoIfAvailable(StateChanges obj, Object source, boolean isInitCall) {
        TransformSettings settings = (TransformSettings) source;
        if (obj.hasEvent("LoadState.SOURCE_INFO")) {
            // The task keeps the StateChanges and reads the LoadState only when it runs on the
            // main thread.
            ThreadUtils.runOnMainThread(new TransformLoadTask(settings, obj));
        }
    }

    @Override
    public CallRegistry.CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallRegistry.CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallRegistry.CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallRegistry.CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

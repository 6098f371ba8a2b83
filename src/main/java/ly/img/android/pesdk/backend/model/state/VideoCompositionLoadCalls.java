/*
 * Routes two load events to VideoCompositionSettings. LoadSettings.SOURCE runs onSourceChanged
 * synchronously, and LoadState.SOURCE_INFO runs onSourceInfoChanged on the main thread. The init
 * call checks the given changes for both events itself. The worker-thread table stays empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionLoadCalls implements CallRegistry {

    private static final TreeMap<String, CallRegistry.CallHandler> synchronyCalls = new TreeMap<>();

    static {
        // Keys are event names; the TreeMap keeps them sorted.
        synchronyCalls.put("LoadSettings.SOURCE", (obj, source, isInitCall) -> {
            loadSourceSettings(obj, source, isInitCall);
        });
    }

    private static final TreeMap<String, CallRegistry.CallHandler> mainThreadCalls = new TreeMap<>();

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", (obj, source, isInitCall) -> {
            loadSourceInfo(obj, source, isInitCall);
        });
    }

    private static final TreeMap<String, CallRegistry.CallHandler> workerThreadCalls = new TreeMap<>();

    private static CallRegistry.CallHandler initCall = (obj, source, isInitCall) -> {
        loadSourceSettingsAndInfo(obj, source, isInitCall);
    };


    private static void loadSourceSettings(StateChanges obj, Object source, boolean isInitCall) {
        // The source must be a VideoCompositionSettings, or the cast throws a ClassCastException.
        VideoCompositionSettings settings = (VideoCompositionSettings) source;
        settings.onSourceChanged();
    }

    private static void loadSourceInfo(StateChanges obj, Object source, boolean isInitCall) {
        VideoCompositionSettings settings = (VideoCompositionSettings) source;
        settings.onSourceInfoChanged();
    }

    private static void loadSourceSettingsAndInfo(StateChanges obj, Object source, boolean isInitCall) {
        VideoCompositionSettings settings = (VideoCompositionSettings) source;
        // This runs on the calling thread before the info task is queued, so when both events are
        // present the source change is applied first.
        if (obj.hasEvent("LoadSettings.SOURCE")) {
            settings.onSourceChanged();
        }
        if (obj.hasEvent("LoadState.SOURCE_INFO")) {
            // Source info is handed to the main thread through a task that carries only the
            // settings.
            ThreadUtils.runOnMainThread(new VideoCompositionLoadTask(settings));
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

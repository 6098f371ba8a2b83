package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes event names to VideoState handlers. The map synchronyCalls holds handlers run synchronously,
 * mainThreadCalls holds main-thread handlers and workerThreadCalls holds worker-thread handlers; here
 * only synchronyCalls is filled.
 */
public class N_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // Keys are event name strings, so a typo here silently leaves a handler unregistered
        // rather than failing.
        synchronyCalls.put("EditorSaveState.EXPORT_START", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onExportStart(changes, ((target)), logging);
        });
        synchronyCalls.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSourceChanged(changes, ((target)), logging);
        });
        synchronyCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onSourceInfoChanged(changes, ((target)), logging);
        });
        synchronyCalls.put("TrimSettings.END_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onEndTimeChanged(changes, ((target)), logging);
        });
        synchronyCalls.put("TrimSettings.MAX_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onMaxTimeChanged(changes, ((target)), logging);
        });
        synchronyCalls.put("TrimSettings.MIN_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onMinTimeChanged(changes, ((target)), logging);
        });
        synchronyCalls.put("TrimSettings.START_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onStartTimeChanged(changes, ((target)), logging);
        });
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        // The init call replays the same handlers against a set of changes, so it must stay in
        // step with the entries in synchronyCalls.
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    static private void onExportStart(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.resetPlayback();
    }

    static private void onSourceChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.clearVideo();
    }

    static private void onSourceInfoChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void onEndTimeChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void onMaxTimeChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void onMinTimeChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void onStartTimeChanged(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        // The order matters: the source is handled first, then trim and source info, then export
        // start, so resetPlayback always sees state already updated by clearVideo and ensureTrimRange.
        if (changes.hasEvent("LoadSettings.SOURCE")) {
            state.clearVideo();
        }
        // Any one of these five events triggers ensureTrimRange once, even if several changed together.
        if ( changes.hasEvent("TrimSettings.START_TIME")
          || changes.hasEvent("TrimSettings.END_TIME")
          || changes.hasEvent("TrimSettings.MIN_TIME")
          || changes.hasEvent("TrimSettings.MAX_TIME")
          || changes.hasEvent("LoadState.SOURCE_INFO")
        ) {
            state.ensureTrimRange();
        }
        if (changes.hasEvent("EditorSaveState.EXPORT_START")) {
            state.resetPlayback();
        }
    }

    /**
     * These getters return the shared static maps, so any caller that mutates them changes
     * dispatch for every instance.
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

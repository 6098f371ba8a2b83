package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes event names to VideoState handlers. The map a holds handlers run synchronously, b holds
 * main-thread handlers and c holds worker-thread handlers; here only a is filled.
 */
public class N_2 implements CallRegistry {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        // Keys are event name strings, so a typo here silently leaves a handler unregistered
        // rather than failing.
        a.put("EditorSaveState.EXPORT_START", (CallRegistry.CallHandler) (changes, target, logging) -> {
            i(changes, ((target)), logging);
        });
        a.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            j(changes, ((target)), logging);
        });
        a.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, logging) -> {
            k(changes, ((target)), logging);
        });
        a.put("TrimSettings.END_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            l(changes, ((target)), logging);
        });
        a.put("TrimSettings.MAX_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            m(changes, ((target)), logging);
        });
        a.put("TrimSettings.MIN_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            n(changes, ((target)), logging);
        });
        a.put("TrimSettings.START_TIME", (CallRegistry.CallHandler) (changes, target, logging) -> {
            o(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        // The init call replays the same handlers against a set of changes, so it must stay in
        // step with the entries in a.
        d = (changes, target, logging) -> {
            p(changes, ((target)), logging);
        };
    }

    static private void i(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.resetPlayback();
    }

    static private void j(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.clearVideo();
    }

    static private void k(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void l(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void m(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void n(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void o(StateChanges changes, Object target, boolean logging) {
        VideoState state = (VideoState) target;
        state.ensureTrimRange();
    }

    static private void p(StateChanges changes, Object target, boolean logging) {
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
        return this.d;
    }

    public Map getMainThreadCalls() {
        return this.b;
    }

    public Map getSynchronyCalls() {
        return this.a;
    }

    public Map getWorkerThreadCalls() {
        return this.c;
    }
}

package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes LoadSettings.SOURCE to HistoryState.resetHistory, and this is registered only as a main-thread
 * call.
 */
public class n_2 implements CallRegistry {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b = new TreeMap();
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        b.put("LoadSettings.SOURCE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(StateChanges changes, Object target, boolean logging) {
        HistoryState state = (HistoryState) target;
        state.resetHistory();
    }

    static private void d(StateChanges changes, Object target, boolean logging) {
        HistoryState state = (HistoryState) target;
        // During init the call is posted to the main thread, so resetHistory keeps running only there as
        // registered in b.
        if (changes.hasEvent("LoadSettings.SOURCE")) {
            ThreadUtils.runOnMainThread(new n_2$a(state));
        }
    }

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

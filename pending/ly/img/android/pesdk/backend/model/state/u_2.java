package ly.img.android.pesdk.backend.model.state;

import Eb.f_2;
import Eb.g_2;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes two events to the same LoadState.O call, synchronously.
 */
public class u_2 implements f_2 {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private f_2.a_2 d;

    static {
        // IS_READY and SOURCE share one handler body, so if either one changes, the other must
        // change with it.
        a.put("EditorShowState.IS_READY", (f_2.a_2) (changes, target, logging) -> {
            d(changes, ((target)), logging);
        });
        a.put("LoadSettings.SOURCE", (f_2.a_2) (changes, target, logging) -> {
            e(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        d = (changes, target, logging) -> {
            f(changes, ((target)), logging);
        };
    }

    static private void d(g_2 changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.O((EditorShowState) changes.d(EditorShowState.class));
    }

    static private void e(g_2 changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        state.O((EditorShowState) changes.d(EditorShowState.class));
    }

    static private void f(g_2 changes, Object target, boolean logging) {
        LoadState state = (LoadState) target;
        // If both events are pending, O runs only once during init, whereas live dispatch may call
        // it once per event.
        if ( changes.b("EditorShowState.IS_READY")
          || changes.b("LoadSettings.SOURCE")
        ) {
            state.O((EditorShowState) changes.d(EditorShowState.class));
        }
    }

    public f_2.a_2 getInitCall() {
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

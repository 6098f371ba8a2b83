package ly.img.android.pesdk.backend.model.state;

import Eb.f_2;
import Eb.g_2;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes events to EditorShowState. Revert runs synchronously, flip and rotation run on the main
 * thread, and size and source changes run on a worker thread.
 */
public class h_2 implements f_2 {
    /**
     * Delayed callback used for reverts; it calls h0 on the state.
     */
    static private final g_2.a_2 a = (changes, target) -> {
        h(changes, ((target)));
    };
    static private final TreeMap b = new TreeMap();
    static private final TreeMap c;
    static private final TreeMap d;
    static private f_2.a_2 e;

    static {
        b.put("TransformSettings.STATE_REVERTED", (f_2.a_2) (changes, target, logging) -> {
            i(changes, ((target)), logging);
        });
        c = new TreeMap();
        c.put("TransformSettings.HORIZONTAL_FLIP", (f_2.a_2) (changes, target, logging) -> {
            j(changes, ((target)), logging);
        });
        c.put("TransformSettings.ROTATION", (f_2.a_2) (changes, target, logging) -> {
            k(changes, ((target)), logging);
        });
        d = new TreeMap();
        d.put("EditorShowState.CHANGE_SIZE", (f_2.a_2) (changes, target, logging) -> {
            l(changes, ((target)), logging);
        });
        d.put("LoadState.SOURCE_INFO", (f_2.a_2) (changes, target, logging) -> {
            m(changes, ((target)), logging);
        });
        e = (changes, target, logging) -> {
            n(changes, ((target)), logging);
        };
    }

    static private void h(g_2 changes, Object target) {
        EditorShowState state = (EditorShowState) target;
        state.h0();
    }

    static private void i(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // Schedules a with a delay value of 30 through changes rather than calling h0 at once.
        changes.c(30, state, a);
    }

    static private void j(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.z0((TransformSettings) changes.d(TransformSettings.class));
    }

    static private void k(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.z0((TransformSettings) changes.d(TransformSettings.class));
    }

    static private void l(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.i0((LoadState) changes.d(LoadState.class));
    }

    static private void m(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        state.i0((LoadState) changes.d(LoadState.class));
    }

    static private void n(g_2 changes, Object target, boolean logging) {
        EditorShowState state = (EditorShowState) target;
        // During init, flip and rotation work is posted to the main thread, matching where those
        // events are registered in c.
        if ( changes.b("TransformSettings.ROTATION")
          || changes.b("TransformSettings.HORIZONTAL_FLIP")
        ) {
            ThreadUtils.runOnMainThread(new h_2$a(state, changes));
        }
        // A size change and new source info both lead to the same single i0 call.
        if ( changes.b("EditorShowState.CHANGE_SIZE")
          || changes.b("LoadState.SOURCE_INFO")
        ) {
            state.i0((LoadState) changes.d(LoadState.class));
        }
        // A revert is scheduled the same way as in i, so init and live events act alike.
        if (changes.b("TransformSettings.STATE_REVERTED")) {
            changes.c(30, state, a);
        }
    }

    public f_2.a_2 getInitCall() {
        return this.e;
    }

    public Map getMainThreadCalls() {
        return this.c;
    }

    public Map getSynchronyCalls() {
        return this.b;
    }

    public Map getWorkerThreadCalls() {
        return this.d;
    }
}

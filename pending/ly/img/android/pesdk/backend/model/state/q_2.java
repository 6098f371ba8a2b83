package ly.img.android.pesdk.backend.model.state;

import Eb.f_2;
import Eb.g_2;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes EditorShowState.IMAGE_RECT to LayerListSettings.q0 on the main thread only.
 */
public class q_2 implements f_2 {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b = new TreeMap();
    static private final TreeMap c;
    static private f_2.a_2 d;

    static {
        b.put("EditorShowState.IMAGE_RECT", (f_2.a_2) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(g_2 changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        settings.q0((EditorShowState) changes.d(EditorShowState.class));
    }

    static private void d(g_2 changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        // During init q0 is posted rather than called directly, so it keeps the same thread as the
        // live handler.
        if (changes.b("EditorShowState.IMAGE_RECT")) {
            ThreadUtils.runOnMainThread(new q_2$a(settings, changes));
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

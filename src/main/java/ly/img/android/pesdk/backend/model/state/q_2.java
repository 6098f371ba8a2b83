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
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b = new TreeMap();
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        b.put("EditorShowState.IMAGE_RECT", (CallRegistry.CallHandler) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(StateChanges changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        settings.onImageRectChanged(changes.getState(EditorShowState.class));
    }

    static private void d(StateChanges changes, Object target, boolean logging) {
        LayerListSettings settings = (LayerListSettings) target;
        // During init onImageRectChanged is posted rather than called directly, so it keeps the same thread as the
        // live handler.
        if (changes.hasEvent("EditorShowState.IMAGE_RECT")) {
            ThreadUtils.runOnMainThread(new q_2$a(settings, changes));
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

package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes TransformSettings.ASPECT to FrameSettings, synchronously, both for live events and during
 * init.
 */
public class k_2 implements CallRegistry {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        a.put("TransformSettings.ASPECT", (CallRegistry.CallHandler) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(StateChanges changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        // Both TransformSettings and AssetConfig are fetched from the change set on every call; autoSelectFrame
        // needs the two together.
        settings.autoSelectFrame(changes.getState(TransformSettings.class), changes.getState(AssetConfig.class));
    }

    static private void d(StateChanges changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        if (changes.hasEvent("TransformSettings.ASPECT")) {
            settings.autoSelectFrame(changes.getState(TransformSettings.class), changes.getState(AssetConfig.class));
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

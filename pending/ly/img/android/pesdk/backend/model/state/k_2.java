package ly.img.android.pesdk.backend.model.state;

import Eb.f_2;
import Eb.g_2;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes TransformSettings.ASPECT to FrameSettings, synchronously, both for live events and during
 * init.
 */
public class k_2 implements f_2 {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private f_2.a_2 d;

    static {
        a.put("TransformSettings.ASPECT", (f_2.a_2) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(g_2 changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        // Both TransformSettings and AssetConfig are fetched from the change set on every call; y0
        // needs the two together.
        settings.y0((TransformSettings) changes.d(TransformSettings.class), (AssetConfig) changes.d(AssetConfig.class));
    }

    static private void d(g_2 changes, Object target, boolean logging) {
        FrameSettings settings = (FrameSettings) target;
        if (changes.b("TransformSettings.ASPECT")) {
            settings.y0((TransformSettings) changes.d(TransformSettings.class), (AssetConfig) changes.d(AssetConfig.class));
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

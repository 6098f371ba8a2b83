package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes WEATHER_PROVIDER_UPDATE to SmartStickerConfig.updateWeatherProvider synchronously.
 */
public class x_2 implements CallRegistry {
    static private final TreeMap a = new TreeMap();
    static private final TreeMap b;
    static private final TreeMap c;
    static private CallRegistry.CallHandler d;

    static {
        a.put("SmartStickerConfig.WEATHER_PROVIDER_UPDATE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            c(changes, ((target)), logging);
        });
        b = new TreeMap();
        c = new TreeMap();
        d = (changes, target, logging) -> {
            d(changes, ((target)), logging);
        };
    }

    static private void c(StateChanges changes, Object target, boolean logging) {
        SmartStickerConfig config = (SmartStickerConfig) target;
        config.updateWeatherProvider();
    }

    static private void d(StateChanges changes, Object target, boolean logging) {
        SmartStickerConfig config = (SmartStickerConfig) target;
        // Init runs updateWeatherProvider only when the update event is present in the change set.
        if (changes.hasEvent("SmartStickerConfig.WEATHER_PROVIDER_UPDATE")) {
            config.updateWeatherProvider();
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

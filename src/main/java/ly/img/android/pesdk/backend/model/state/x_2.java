/*
 * Calls SmartStickerConfig.updateWeatherProvider on each WEATHER_PROVIDER_UPDATE dispatch, and
 * again from the init call if that event is already in the change set. Neither path reads anything
 * from the change set, so the update depends only on the config's own state. The main-thread and
 * worker-thread maps are created empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

/**
 * Routes WEATHER_PROVIDER_UPDATE to SmartStickerConfig.updateWeatherProvider synchronously.
 */
public class x_2 implements CallRegistry {
    static private final TreeMap synchronyCalls = new TreeMap();
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    static private CallRegistry.CallHandler initCall;

    static {
        // The only entry; the key is the full event name string, and lookup matches it exactly.
        synchronyCalls.put("SmartStickerConfig.WEATHER_PROVIDER_UPDATE", (CallRegistry.CallHandler) (changes, target, logging) -> {
            onWeatherProviderUpdate(changes, ((target)), logging);
        });
        // Both maps stay empty, but the getters still return non-null maps.
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        initCall = (changes, target, logging) -> {
            onInit(changes, ((target)), logging);
        };
    }

    /**
     * Ignores changes and logging and takes no arguments; the target cast throws
     * ClassCastException for any other type.
     */
    static private void onWeatherProviderUpdate(StateChanges changes, Object target, boolean logging) {
        SmartStickerConfig config = (SmartStickerConfig) target;
        config.updateWeatherProvider();
    }

    static private void onInit(StateChanges changes, Object target, boolean logging) {
        SmartStickerConfig config = (SmartStickerConfig) target;
        // Init runs updateWeatherProvider only when the update event is present in the change set.
        if (changes.hasEvent("SmartStickerConfig.WEATHER_PROVIDER_UPDATE")) {
            config.updateWeatherProvider();
        }
    }

    /**
     * Returns the static init handler that all instances share.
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

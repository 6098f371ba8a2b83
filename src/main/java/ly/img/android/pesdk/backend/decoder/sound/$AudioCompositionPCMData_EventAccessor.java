/*
 * Registers which AudioCompositionPCMData method runs for each event name, through the
 * CallRegistry interface. Only the synchrony map has an entry, which binds
 * VideoCompositionSettings.VIDEO_REMOVED to clearUnusedPcmCache, while the main-thread and
 * worker-thread maps stay empty. The init handler makes the same call when the state changes
 * passed to it already contain that event. All maps and the init handler are static, so every
 * accessor instance returns the same objects.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import events.CallRegistry;
import events.StateChanges;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * @see "ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData"
 */
public class $AudioCompositionPCMData_EventAccessor implements CallRegistry {
    private static final TreeMap<String, CallRegistry.CallHandler>  synchronyCalls = new TreeMap<String, CallRegistry.CallHandler>();
    static {
        // The lambda ignores its state-change and event arguments and casts the target without a
        // check, so a target of any other type fails with a ClassCastException.
        synchronyCalls.put("VideoCompositionSettings.VIDEO_REMOVED", (CallRegistry.CallHandler)
                (stateChanges, target, evet) -> {
                    ((AudioCompositionPCMData)target).clearUnusedPcmCache();
        });
    }

    private static final TreeMap<String, CallRegistry.CallHandler>  mainThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();

    private static final TreeMap<String, CallRegistry.CallHandler>  workerThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();

    private static CallRegistry.CallHandler initCall = (CallRegistry.CallHandler)
            (stateChanges, target, eventz) -> {
                final AudioCompositionPCMData _target = (AudioCompositionPCMData)target;
                    if(stateChanges.contains("VideoCompositionSettings.VIDEO_REMOVED"))
                        _target.clearUnusedPcmCache();};

    @Override
    @NonNull
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, CallRegistry.CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

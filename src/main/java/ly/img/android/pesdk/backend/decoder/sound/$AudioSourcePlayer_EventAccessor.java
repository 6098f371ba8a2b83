/*
 * Binds EditorShowState and TrimSettings event names to AudioSourcePlayer lifecycle and mute
 * methods for the CallRegistry interface. All four entries sit in the synchrony map: PAUSE, RESUME
 * and SHUTDOWN call onAppPause, onAppResume and onAppStop, and MUTE_STATE calls onMuteChange. The
 * main-thread and worker-thread maps stay empty. The init handler only casts its target, so no
 * player method runs at init. Every getter returns a static map or handler that all instances
 * share.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import events.CallRegistry;
import events.StateChanges;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * @see "ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer"
 */
public class $AudioSourcePlayer_EventAccessor implements CallRegistry {
    private static final TreeMap<String, CallRegistry.CallHandler>  synchronyCalls = new TreeMap<String, CallRegistry.CallHandler>();
    static {
        // Each handler ignores the state changes and event arguments and casts the target
        // unchecked, so the target must be an AudioSourcePlayer.
        synchronyCalls.put("EditorShowState.PAUSE", (CallRegistry.CallHandler)
                (stateChanges, target, evet) -> {
                    ((AudioSourcePlayer)target).onAppPause();
        });
        synchronyCalls.put("EditorShowState.RESUME", (CallRegistry.CallHandler)
                (stateChanges, target, evet) -> {
                    ((AudioSourcePlayer)target).onAppResume();
        });
        // SHUTDOWN maps to onAppStop; no separate shutdown method is called.
        synchronyCalls.put("EditorShowState.SHUTDOWN", (CallRegistry.CallHandler)
                (stateChanges, target, evet) -> {
                    ((AudioSourcePlayer)target).onAppStop();
        });
        synchronyCalls.put("TrimSettings.MUTE_STATE", (CallRegistry.CallHandler)
                (stateChanges, target, evet) -> {
                    ((AudioSourcePlayer)target).onMuteChange();
        });
    }

    private static final TreeMap<String, CallRegistry.CallHandler>  mainThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();

    private static final TreeMap<String, CallRegistry.CallHandler>  workerThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();

    private static CallRegistry.CallHandler initCall = (CallRegistry.CallHandler)
            (stateChanges, target, events) -> {
                 // The cast result is never used, but a target of the wrong type still throws a
                 // ClassCastException here.
                 final AudioSourcePlayer _target = (AudioSourcePlayer)target; };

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

/*
 * Maps overlay event names to handlers that refresh an OverlayStateTarget. Intensity and
 * blend-mode events call refreshBlending, while backdrop, state-revert and export-done events call
 * refreshOverlay. All five are registered as synchronous calls, and the main-thread and
 * worker-thread maps stay empty. The init handler applies the same split to whichever of those
 * events a StateChanges holds, so one pass can trigger both refreshes.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class OverlaySyncCalls implements CallRegistry {
    /**
     * Keyed by event name and static, so every instance returns the same map.
     */
    static private final TreeMap synchronyCalls;
    static private final TreeMap mainThreadCalls;
    static private final TreeMap workerThreadCalls;
    /**
     * Not final, yet assigned only once, in the static block below.
     */
    static private CallRegistry.CallHandler initCall;

    /**
     * Each single-event handler casts the object to OverlayStateTarget, so a target of any other
     * type throws ClassCastException; the StateChanges and boolean arguments are ignored.
     */
    private static void syncExportDone(StateChanges stateChanges, Object object, boolean flag) {
        ((OverlayStateTarget)object).refreshOverlay();
    }

    private static void syncBackdrop(StateChanges stateChanges, Object object, boolean flag) {
        ((OverlayStateTarget)object).refreshOverlay();
    }

    private static void syncBlendMode(StateChanges stateChanges, Object object, boolean flag) {
        ((OverlayStateTarget)object).refreshBlending();
    }

    private static void syncIntensity(StateChanges stateChanges, Object object, boolean flag) {
        ((OverlayStateTarget)object).refreshBlending();
    }

    private static void syncStateReverted(StateChanges stateChanges, Object object, boolean flag) {
        ((OverlayStateTarget)object).refreshOverlay();
    }

    private static void syncOverlaySettings(StateChanges stateChanges, Object object, boolean flag) {
        OverlayStateTarget overlayStateTarget = (OverlayStateTarget)object;
        // Several events of one group still give one call: with INTENSITY and BLEND_MODE both
        // present, refreshBlending runs once.
        if (stateChanges.hasEvent("OverlaySettings.INTENSITY") || stateChanges.hasEvent("OverlaySettings.BLEND_MODE")) {
            overlayStateTarget.refreshBlending();
        }
        // The two checks are independent, so changes holding INTENSITY and BACKDROP run
        // refreshBlending and then refreshOverlay.
        if (stateChanges.hasEvent("OverlaySettings.STATE_REVERTED") || stateChanges.hasEvent("OverlaySettings.BACKDROP") || stateChanges.hasEvent("EditorSaveState.EXPORT_DONE")) {
            overlayStateTarget.refreshOverlay();
        }
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        synchronyCalls = new TreeMap();
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncExportDone(stateChanges, object, flag));
        synchronyCalls.put("OverlaySettings.BACKDROP", (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncBackdrop(stateChanges, object, flag));
        synchronyCalls.put("OverlaySettings.BLEND_MODE", (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncBlendMode(stateChanges, object, flag));
        synchronyCalls.put("OverlaySettings.INTENSITY", (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncIntensity(stateChanges, object, flag));
        synchronyCalls.put("OverlaySettings.STATE_REVERTED", (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncStateReverted(stateChanges, object, flag));
        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();
        // Checks every overlay event itself instead of relying on the per-event keys above.
        initCall = (CallRegistry.CallHandler)(stateChanges, object, flag) -> syncOverlaySettings(stateChanges, object, flag);
    }
}

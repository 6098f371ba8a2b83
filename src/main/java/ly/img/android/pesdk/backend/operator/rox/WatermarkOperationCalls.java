/*
 * Registers how a RoxWatermarkOperation reacts to watermark settings events, using anonymous
 * CallHandler classes. Alignment and inset changes call refresh, an image change calls reset, and
 * a size change calls invalidate. None of these handlers looks at the change set or at isInit. The
 * main-thread and worker-thread maps are empty, and the init handler delegates to updateWatermark.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class WatermarkOperationCalls implements CallRegistry {
    /**
     * Every field here is assigned in the static block below. The three maps are blank finals, so
     * the compiler requires exactly one assignment to each of them there.
     */
    private static final TreeMap synchronyCalls;
    private static final TreeMap workerThreadCalls;
    private static final TreeMap mainThreadCalls;
    private static CallRegistry.CallHandler initCall;

    static {
        synchronyCalls = new TreeMap();

        // Each anonymous handler forwards its three arguments unchanged to a private static
        // method, so the actual reactions live in the methods further down.
        synchronyCalls.put("WatermarkSettings.ALIGNMENT", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean isInit) {
                WatermarkOperationCalls.applyAlignment(changes, target, isInit);
            }
        });

        // A new image is routed to reset, whereas alignment and inset both go to refresh.
        synchronyCalls.put("WatermarkSettings.IMAGE", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean isInit) {
                WatermarkOperationCalls.applyImage(changes, target, isInit);
            }
        });

        synchronyCalls.put("WatermarkSettings.INSET", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean isInit) {
                WatermarkOperationCalls.applyInset(changes, target, isInit);
            }
        });

        // Size changes call invalidate, a third reaction distinct from reset and refresh.
        synchronyCalls.put("WatermarkSettings.SIZE", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean isInit) {
                WatermarkOperationCalls.applySize(changes, target, isInit);
            }
        });

        mainThreadCalls = new TreeMap();
        workerThreadCalls = new TreeMap();

        initCall = new CallHandler() {
            public void call(StateChanges changes, Object target, boolean isInit) {
                WatermarkOperationCalls.updateWatermark(changes, target, isInit);
            }
        };
    }

    /**
     * The cast throws ClassCastException if the registry is bound to a target of any other type.
     */
    private static void applyAlignment(StateChanges changes, Object target, boolean isInit) {
        ((RoxWatermarkOperation)target).refresh();
    }

    private static void applyImage(StateChanges changes, Object target, boolean isInit) {
        ((RoxWatermarkOperation)target).reset();
    }

    private static void applyInset(StateChanges changes, Object target, boolean isInit) {
        ((RoxWatermarkOperation)target).refresh();
    }

    private static void applySize(StateChanges changes, Object target, boolean isInit) {
        ((RoxWatermarkOperation)target).invalidate();
    }

    private static void updateWatermark(StateChanges changes, Object target, boolean isInit) {
        RoxWatermarkOperation operation = (RoxWatermarkOperation)target;
    }

    public CallHandler getInitCall() {
        return initCall;
    }

    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

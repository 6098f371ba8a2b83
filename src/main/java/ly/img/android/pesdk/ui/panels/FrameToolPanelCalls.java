/*
 * Routes state-change events to a FrameToolPanel target. A static block registers one main-thread
 * handler, keyed "TransformSettings.ASPECT", and one init handler, and the CallRegistry getters
 * hand out these shared static maps. The synchronous and worker maps stay empty. Both paths end in
 * updateAspect with the current TransformSettings. The init handler first checks that the aspect
 * changed, then runs the update through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameToolPanelCalls implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    /**
     * Assigned once in the static block and shared by every instance.
     */
    private static CallHandler initCall;

    public FrameToolPanelCalls() {
    }

    /**
     * Ignores initial and calls the panel straight away on whatever thread delivers main-thread
     * calls.
     */
    private static void syncAspect(StateChanges changes, Object target, boolean initial) {
        FrameToolPanel panel = (FrameToolPanel)target;
        TransformSettings settings = changes.getState(TransformSettings.class);
        panel.updateAspect(settings);
    }

    private static void onAspectChanged(StateChanges changes, Object target, boolean initial) {
        final FrameToolPanel panel = (FrameToolPanel)target;
        // Copied into a final local so the anonymous task below can capture it.
        final StateChanges pendingChanges = changes;
        // Without an aspect change the init call does nothing, so other TransformSettings changes
        // never reach the panel this way.
        if (changes.hasChanged("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    TransformSettings settings = pendingChanges.getState(TransformSettings.class);
                    panel.updateAspect(settings);
                }
            });
        }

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

    static {
        mainThreadCalls.put("TransformSettings.ASPECT", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                FrameToolPanelCalls.syncAspect(changes, target, initial);
            }
        });
        initCall = new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                FrameToolPanelCalls.onAspectChanged(changes, target, initial);
            }
        };
    }
}

/*
 * Registers a TextDesignLayoutToolPanel for a single event: when TextDesignLayerSettings.CONFIG
 * appears, the synchronous handler calls the panel's setSelection. The main-thread and
 * worker-thread maps stay empty, and the init call performs the same check against the
 * StateChanges it is given.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class TextDesignLayoutCalls implements CallRegistry {

    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;
    private static final TreeMap workerThreadCalls;
    private static CallHandler initCall;


    static {

        synchronyCalls.put("TextDesignLayerSettings.CONFIG", (CallHandler) (stateChanges, o, changes) -> onConfigChanged(stateChanges, o, changes));

        mainThreadCalls = new TreeMap();

        workerThreadCalls = new TreeMap();

        initCall = (stateChanges, o, changes) -> onInit(stateChanges, o, changes);
    }

    private static void onConfigChanged(StateChanges stateChanges, Object o, boolean changes) {
        ((TextDesignLayoutToolPanel) o).setSelection();
    }

    /**
     * Calls setSelection only if the CONFIG event is in stateChanges; with no such event the panel
     * is left untouched.
     */
    private static void onInit(StateChanges stateChanges, Object o, boolean changes) {
        TextDesignLayoutToolPanel panel = (TextDesignLayoutToolPanel) o;

        if (stateChanges.hasEvent("TextDesignLayerSettings.CONFIG"))
            panel.setSelection();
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
}

/*
 * Routes overlay intensity changes to an OverlayViewHolder. The main-thread table maps
 * "OverlaySettings.INTENSITY" to a handler that gives the holder the current OverlaySettings. The
 * init call checks whether that key has already changed and, if so, posts an OverlayUpdateTask
 * that repeats the update. The tables are static and shared by every instance.
 */
package ly.img.android.pesdk.ui.viewholder;

import events.CallRegistry;

import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class OverlayStateBinder implements CallRegistry {
    /**
     * Only the main-thread table gets an entry; the getters return these live maps themselves.
     */
    private static final TreeMap<String, Object> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Object> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Object> workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = OverlayStateBinder::initIntensity;

    static {
        mainThreadCalls.put("OverlaySettings.INTENSITY", (CallHandler) OverlayStateBinder::applyIntensity);
    }

    private static void applyIntensity(StateChanges states, Object so, boolean fromUndoRedo) {
        // The bound object must be an OverlayViewHolder or the cast throws; fromUndoRedo is
        // ignored.
        OverlayViewHolder var = (OverlayViewHolder) so;
        var.onValueChanged((OverlaySettings) states.get(OverlaySettings.class));
    }

    private static void initIntensity(StateChanges states, Object so, boolean fromUndoRedo) {
        OverlayViewHolder var = (OverlayViewHolder) so;
        if (states.hasChanged("OverlaySettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new OverlayUpdateTask(var, states));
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
}

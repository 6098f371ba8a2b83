/*
 * Routes filter intensity changes to an ImageFilterViewHolder. A change keyed
 * "FilterSettings.INTENSITY" maps to a main-thread handler that passes the current FilterSettings
 * to the holder. The init call checks whether that key has already changed and, if so, posts an
 * ImageFilterUpdateTask that does the same. The handler tables are static, so every binder
 * instance shares them.
 */
package ly.img.android.pesdk.ui.viewholder;

import events.CallRegistry;

import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ImageFilterStateBinder implements CallRegistry {
    /**
     * The synchrony and worker tables stay empty, and the getters hand out these live maps rather
     * than copies.
     */
    private static final TreeMap<String, Object> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Object> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Object> workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = ImageFilterStateBinder::initIntensity;

    static {
        mainThreadCalls.put("FilterSettings.INTENSITY", (CallHandler) ImageFilterStateBinder::applyIntensity);
    }

    private static void applyIntensity(StateChanges states, Object so, boolean fromUndoRedo) {
        // The bound object must be an ImageFilterViewHolder or this cast throws; fromUndoRedo is
        // not consulted.
        ImageFilterViewHolder var = (ImageFilterViewHolder) so;
        var.onValueChanged((FilterSettings) states.get(FilterSettings.class));
    }

    private static void initIntensity(StateChanges states, Object so, boolean fromUndoRedo) {
        ImageFilterViewHolder var = (ImageFilterViewHolder) so;
        if (states.hasChanged("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ImageFilterUpdateTask(var, states));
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

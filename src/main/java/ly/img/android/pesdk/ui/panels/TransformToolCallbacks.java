package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback connection class, for TransformToolPanel
 *
 * @see TransformToolPanel
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class TransformToolCallbacks implements CallRegistry {
    /**
     * Contains callbacks that is dispatched on same thread as the StateChanges event is
     */
    private final static TreeMap synchronyCalls = new TreeMap();

    /**
     * Contains callbacks that is dispatched on main thread as the StateChanges event is
     */
    private final static TreeMap mainThreadCalls = new TreeMap();

    /**
     * Contains callbacks that is dispatched on worker thread as the StateChanges event is
     */
    private final static TreeMap workerThreadCalls = new TreeMap();

    /**
     * Contains the init callback, which posts the main thread actions for the changes present at that time.
     */
    private static CallHandler initCall;

    /**
     * Fill the static data fields
     */
    static {
        // A horizontal flip updates the slider rather than the list scroll; keep this pairing in
        // step with the init tasks below.
        mainThreadCalls.put("TransformSettings.ASPECT", (CallHandler) (changes, instanceTarget, isSilence) -> onAspectChanged(changes, instanceTarget, isSilence));
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (CallHandler) (changes, instanceTarget, isSilence) -> onHorizontalFlipChanged(changes, instanceTarget, isSilence));
        initCall = (changes, instanceTarget, isSilence) -> dispatchMainThreadUpdates(changes, instanceTarget, isSilence);
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of TransformSettings
     *
     * @see TransformSettings
     */
    private static void onAspectChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        TransformToolPanel target = ((TransformToolPanel) instanceTarget);
        target.scrollToSelectedItem();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of TransformSettings
     *
     * @see TransformSettings
     */
    private static void onHorizontalFlipChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        TransformToolPanel target = ((TransformToolPanel) instanceTarget);
        target.updateSliderValue();
    }

    /**
     * This method dispatch all main thread changes to a action for each state objects.
     */
    private static void dispatchMainThreadUpdates(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        TransformToolPanel target = ((TransformToolPanel) instanceTarget);
        // The flip task is posted before the aspect task when both are present, so slider update
        // precedes scrolling.
        if (stateChanges.contains("TransformSettings.HORIZONTAL_FLIP")
        ) {
            ThreadUtils.runOnMainThread(new HorizontalFlipTask(target));
        }
        if (stateChanges.contains("TransformSettings.ASPECT")
        ) {
            ThreadUtils.runOnMainThread(new AspectTask(target));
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

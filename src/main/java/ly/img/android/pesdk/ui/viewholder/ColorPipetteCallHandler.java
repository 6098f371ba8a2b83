/*
 * Routes ColorPipetteState change events to a ColorViewHolder. A static block registers two
 * main-thread handlers, keyed by the POSITION and SMOOTH_COLOR event names, that cast the handler
 * object to ColorViewHolder and call the matching callback. The init call checks which of those
 * events a StateChanges holds and wraps each one in a task passed to ThreadUtils.runOnMainThread.
 * The synchrony and worker-thread maps stay empty, and all maps are static, so every instance
 * shares them.
 */
package ly.img.android.pesdk.ui.viewholder;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class ColorPipetteCallHandler implements CallRegistry {

    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();

    private static CallRegistry.CallHandler initCall;

    static {
        // These keys are the same strings that dispatchStateChange checks, so renaming an event
        // means changing both places.
        mainThreadCalls.put("ColorPipetteState.POSITION", (CallHandler) (state, handler, isLive) -> ly.img.android.pesdk.ui.viewholder.ColorPipetteCallHandler.notifyPositionChanged(state, handler, isLive));
        mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", (CallHandler) (state, handler, isLive) -> ly.img.android.pesdk.ui.viewholder.ColorPipetteCallHandler.notifyColorValueChanged(state, handler, isLive));

        initCall = (CallHandler) (state, handler, isLive) -> ly.img.android.pesdk.ui.viewholder.ColorPipetteCallHandler.dispatchStateChange(state, handler, isLive);
    }

    private static void notifyPositionChanged(StateChanges stateChanges, Object data, boolean live) {
        // The handler object must be a ColorViewHolder; any other type throws ClassCastException
        // here.
        ColorViewHolder viewHolder = (ColorViewHolder) data;
        viewHolder.onPositionChanged();
    }

    private static void notifyColorValueChanged(StateChanges stateChanges, Object data, boolean live) {
        ColorViewHolder viewHolder = (ColorViewHolder) data;
        viewHolder.onColorValueChanged();
    }

    // Posts the handlers of the already changed pipette states to the main thread.
    private static void dispatchStateChange(StateChanges state, Object handler, boolean asyncCall) {
        ly.img.android.pesdk.ui.viewholder.ColorViewHolder colorViewHolder = (ly.img.android.pesdk.ui.viewholder.ColorViewHolder) handler;

        // The two checks are independent, so a change set holding both events posts two tasks,
        // position first.
        if (state.contains("ColorPipetteState.POSITION")) {
            ThreadUtils.runOnMainThread(new PositionChangedTask(colorViewHolder));
        }
        if (state.contains("ColorPipetteState.SMOOTH_COLOR")) {
            ThreadUtils.runOnMainThread(new ColorValueChangedTask(colorViewHolder));
        }
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    /**
     * The getters return the shared static maps themselves, so a caller that changes one changes
     * it for every instance.
     */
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

package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TrimSliderStateBinder implements CallRegistry {
    private static final TreeMap<String, Object> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Object> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Object> workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = TrimSliderStateBinder::initTrimSlider;

    static {
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (CallHandler) TrimSliderStateBinder::onVideoListChanged);
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (CallHandler) TrimSliderStateBinder::onVideoStartTimeChanged);
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (CallHandler) TrimSliderStateBinder::onPresentationTimeChanged);
    }

    private static void onVideoListChanged(StateChanges states, Object so, boolean fromUndoRedo) {
        TrimSlider var = (TrimSlider) so;
        var.updateTrimRange();
    }

    private static void onVideoStartTimeChanged(StateChanges states, Object so, boolean fromUndoRedo) {
        TrimSlider var = (TrimSlider) so;
        var.updateTrimRange();
    }

    private static void onPresentationTimeChanged(StateChanges states, Object so, boolean fromUndoRedo) {
        TrimSlider var = (TrimSlider) so;
        var.updatePresentationTime();
    }

    private static void initTrimSlider(StateChanges states, Object so, boolean fromUndoRedo) {
        TrimSlider var = (TrimSlider) so;
        if (states.hasChanged("VideoState.PRESENTATION_TIME")) {
            ThreadUtils.runOnMainThread(new PresentationTimeTask(var));
        }

        if (states.hasChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED") || states.hasChanged("VideoCompositionSettings.VIDEO_START_TIME")) {
            ThreadUtils.runOnMainThread(new TrimRangeTask(var));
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

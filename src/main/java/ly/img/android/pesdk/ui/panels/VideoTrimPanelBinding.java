/*
 * Keeps a VideoTrimToolPanel's trim slider, time labels and toggle state in step with video and
 * trim state, through the CallRegistry interface. Source info resets the trim slider; start time,
 * end time and presentation time changes refresh the time labels; video start and stop refresh the
 * toggle state. The init call tests the time and playback events on one StateChanges and schedules
 * VideoTrimTimeRunnable or VideoTrimRangeRunnable through ThreadUtils.runOnMainThread. The
 * synchrony and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoTrimPanelBinding implements CallRegistry {

    private final static TreeMap synchronyCalls = new TreeMap();
    /**
     * Maps event name to handler, and the TreeMap keeps the keys in natural String order.
     */
    private final static TreeMap mainThreadCalls = new TreeMap();

    static {
        // Handlers cast target to VideoTrimToolPanel, so another type throws ClassCastException;
        // none of them reads changes or flag.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (CallRegistry.CallHandler) (changes, target, flag) -> onVideoSourceInfo(changes, target, flag));
        mainThreadCalls.put("TrimSettings.END_TIME", (CallRegistry.CallHandler) (changes, target, flag) -> onEndTimeChanged(changes, target, flag));
        mainThreadCalls.put("TrimSettings.START_TIME", (CallRegistry.CallHandler) (changes, target, flag) -> onStartTimeChanged(changes, target, flag));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (CallRegistry.CallHandler) (changes, target, flag) -> onPresentationTimeChanged(changes, target, flag));
        mainThreadCalls.put("VideoState.VIDEO_START", (CallRegistry.CallHandler) (changes, target, flag) -> onVideoStarted(changes, target, flag));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (CallRegistry.CallHandler) (changes, target, flag) -> onVideoStopped(changes, target, flag));
    }

    private static void onVideoSourceInfo(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).resetTrimSlider();
    }

    private static void onEndTimeChanged(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).updateTimeLabels();
    }

    private static void onStartTimeChanged(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).updateTimeLabels();
    }

    private static void onPresentationTimeChanged(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).updateTimeLabels();
    }

    private static void onVideoStarted(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).updateToggleState();
    }

    private static void onVideoStopped(StateChanges changes, Object target, boolean flag) {
        ((VideoTrimToolPanel) target).updateToggleState();
    }

    private final static TreeMap workerThreadCalls = new TreeMap();

    private static CallRegistry.CallHandler initCall = (changes, target, flag) -> onVideoStateChanged(changes, target, flag);

    private static void onVideoStateChanged(StateChanges changes, Object target, boolean flag) {
        // This method does not test LoadState.SOURCE_INFO; the slider reset is reached through the
        // mainThreadCalls entry.
        VideoTrimToolPanel panel = (VideoTrimToolPanel) target;
        // Either playback event schedules one VideoTrimRangeRunnable, which calls
        // updateToggleState.
        if (changes.hasEvent("VideoState.VIDEO_START") || changes.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new VideoTrimRangeRunnable(panel));
        }
        // Any of the three time events schedules one VideoTrimTimeRunnable, so a StateChanges
        // holding start and end changes together refreshes the labels once.
        if (changes.hasEvent("VideoState.PRESENTATION_TIME") || changes.hasEvent("TrimSettings.START_TIME") || changes.hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new VideoTrimTimeRunnable(panel));
        }
    }

    @Override public CallRegistry.CallHandler getInitCall() {
        return initCall;
    }

    @Override public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

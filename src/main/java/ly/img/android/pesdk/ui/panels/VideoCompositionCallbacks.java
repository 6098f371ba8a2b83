/*
 * Maps event names to static handlers for a VideoCompositionToolPanel, grouped by the thread they
 * run on, plus one init call. The synchrony handlers for trim times, the video list and the video
 * start time schedule refreshCall with a delay of 100, and that call saves the panel's state. The
 * main-thread handlers redraw the menu, update the time texts or animate the panel for the tool
 * stack. onInit checks a StateChanges for the same menu and time events and posts MenuRefreshTask
 * or PanelUpdateTask to the main thread. Every handler casts its object to
 * VideoCompositionToolPanel, so the registry only works with that panel type.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionCallbacks implements CallRegistry {
    /**
     * Shared delayed callback that the synchrony handlers schedule; it calls saveState on the
     * panel.
     */
    private static final StateChanges.PanelCallback refreshCall = VideoCompositionCallbacks::onRefreshRequested;
    /**
     * Both trim-time keys also appear in mainThreadCalls, so one trim change can both schedule a
     * save and update the time texts.
     */
    private static final TreeMap synchronyCalls = new TreeMap(){{
        put("TrimSettings.END_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onTrimEndTimeSync);
        put("TrimSettings.START_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onTrimStartTimeSync);
        put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (CallRegistry.CallHandler) VideoCompositionCallbacks::onVideoListChangedSync);
        put("VideoCompositionSettings.VIDEO_START_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onVideoStartTimeSync);
    }};
    /**
     * Handlers that update the panel's views; the history, mute and playback events all lead to
     * onMenuChanged.
     */
    private static final TreeMap mainThreadCalls = new TreeMap(){{
        put("HistoryState.HISTORY_CREATED", (CallRegistry.CallHandler) VideoCompositionCallbacks::onHistoryCreated);
        put("HistoryState.REDO", (CallRegistry.CallHandler) VideoCompositionCallbacks::onRedo);
        put("HistoryState.UNDO", (CallRegistry.CallHandler) VideoCompositionCallbacks::onUndo);
        put("TrimSettings.END_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onTrimEndTimeChanged);
        put("TrimSettings.MUTE_STATE", (CallRegistry.CallHandler) VideoCompositionCallbacks::onMuteStateChanged);
        put("TrimSettings.START_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onTrimStartTimeChanged);
        put("UiStateMenu.TOOL_STACK_CHANGED", (CallRegistry.CallHandler) VideoCompositionCallbacks::onToolStackChanged);
        put("VideoState.PRESENTATION_TIME", (CallRegistry.CallHandler) VideoCompositionCallbacks::onPresentationTimeChanged);
        put("VideoState.VIDEO_START", (CallRegistry.CallHandler) VideoCompositionCallbacks::onVideoStarted);
        put("VideoState.VIDEO_STOP", (CallRegistry.CallHandler) VideoCompositionCallbacks::onVideoStopped);
    }};
    /**
     * Left empty, so getWorkerThreadCalls returns a map with no entries.
     */
    private static final TreeMap workerThreadCalls = new TreeMap(){{
    }};
    private static CallRegistry.CallHandler initCall = VideoCompositionCallbacks::onInit;

    /**
     * A dismissed change schedules nothing; otherwise the panel state is saved after a delay of
     * 100.
     */
    private static void onVideoStartTimeSync(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if (dismiss) {
            return;
        }
        changes.schedule(100, panel, refreshCall);
    }

    /**
     * History events redraw the menu using the current HistoryState from the changes.
     */
    private static void onHistoryCreated(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    private static void onRedo(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    private static void onUndo(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    private static void onTrimEndTimeChanged(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.updateTimeTexts();
    }

    private static void onMuteStateChanged(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    /**
     * Has no dismiss flag because it runs as a PanelCallback from schedule, not as an event
     * handler.
     */
    private static void onRefreshRequested(StateChanges changes, Object object) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.saveState();
    }

    private static void onTrimEndTimeSync(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if (dismiss) {
            return;
        }
        changes.schedule(100, panel, refreshCall);
    }

    private static void onTrimStartTimeChanged(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.updateTimeTexts();
    }

    /**
     * A dismissed change skips the animation.
     */
    private static void onToolStackChanged(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if (dismiss) {
            return;
        }
        panel.animateForMenu(changes.getState(UiStateMenu.class));
    }

    private static void onPresentationTimeChanged(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.updateTimeTexts();
    }

    private static void onVideoStarted(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    private static void onVideoStopped(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }

    /**
     * Ignores dismiss and posts at most one task of each kind. For example, changes holding
     * VideoState.VIDEO_START and TrimSettings.END_TIME post one MenuRefreshTask and one
     * PanelUpdateTask. TOOL_STACK_CHANGED is not checked here.
     */
    private static void onInit(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if ((changes.hasChange("HistoryState.UNDO"))
                || (changes.hasChange("HistoryState.REDO"))
                || (changes.hasChange("HistoryState.HISTORY_CREATED"))
                || (changes.hasChange("TrimSettings.MUTE_STATE"))
                || (changes.hasChange("VideoState.VIDEO_START"))
                || (changes.hasChange("VideoState.VIDEO_STOP"))) {
            // The task keeps the StateChanges and reads its HistoryState only when it runs on the
            // main thread.
            ThreadUtils.runOnMainThread(new MenuRefreshTask(panel, changes));
        }

        if ((changes.hasChange("VideoState.PRESENTATION_TIME"))
                || (changes.hasChange("TrimSettings.START_TIME"))
                || (changes.hasChange("TrimSettings.END_TIME"))) {
            // Posts a task that updates the time texts on the main thread.
            ThreadUtils.runOnMainThread(new PanelUpdateTask(panel));
        }
    }

    private static void onTrimStartTimeSync(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if (dismiss) {
            return;
        }
        changes.schedule(100, panel, refreshCall);
    }

    private static void onVideoListChangedSync(StateChanges changes, Object object, boolean dismiss) {
        VideoCompositionToolPanel panel = (VideoCompositionToolPanel) object;
        if (dismiss) {
            return;
        }
        changes.schedule(100, panel, refreshCall);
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

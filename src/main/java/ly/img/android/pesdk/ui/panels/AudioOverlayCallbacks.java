package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback connection class, for AudioOverlayOptionsToolPanel
 *
 * @see AudioOverlayOptionsToolPanel
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class AudioOverlayCallbacks implements CallRegistry {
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
        // Keys are "StateClass.EVENT" strings and must match the event names exactly, or the
        // handler is silently never called.
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (CallHandler) (changes, instanceTarget, isSilence) -> onAudioOverlaySelected(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallHandler) (changes, instanceTarget, isSilence) -> onHistoryCreated(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.REDO", (CallHandler) (changes, instanceTarget, isSilence) -> onRedo(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.UNDO", (CallHandler) (changes, instanceTarget, isSilence) -> onUndo(changes, instanceTarget, isSilence));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (CallHandler) (changes, instanceTarget, isSilence) -> onMuteStateChanged(changes, instanceTarget, isSilence));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallHandler) (changes, instanceTarget, isSilence) -> onToolStackChanged(changes, instanceTarget, isSilence));
        mainThreadCalls.put("VideoState.VIDEO_START", (CallHandler) (changes, instanceTarget, isSilence) -> onVideoStart(changes, instanceTarget, isSilence));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (CallHandler) (changes, instanceTarget, isSilence) -> onVideoStop(changes, instanceTarget, isSilence));
        // The same event is also registered on the worker map, so a selection fires both the
        // main-thread handler and this worker handler.
        workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (CallHandler) (changes, instanceTarget, isSilence) -> onAudioOverlaySelectedWorker(changes, instanceTarget, isSilence));
        // The init call only covers history, mute and video events; selection and tool-stack
        // events are not replayed at init.
        initCall = (changes, instanceTarget, isSilence) -> dispatchMainThreadUpdates(changes, instanceTarget, isSilence);
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of AudioOverlaySettings
     *
     * @see AudioOverlaySettings
     */
    private static void onAudioOverlaySelected(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        // The cast fails with ClassCastException if this registry is bound to anything other than
        // an AudioOverlayOptionsToolPanel.
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        // Silent changes skip the menu animation, but the worker title update for the same event
        // still runs.
        if (isSilence) return;
        target.animateForMenu(stateChanges.getState(UiStateMenu.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onHistoryCreated(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onRedo(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onUndo(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of TrimSettings
     *
     * @see TrimSettings
     */
    private static void onMuteStateChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        // Reads HistoryState even though the event is a mute change; every history, mute and video
        // handler funnels into onMenuChanged with the same argument.
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of UiStateMenu
     *
     * @see UiStateMenu
     */
    private static void onToolStackChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        // Silent tool-stack changes skip animation, matching the selection handler.
        if (isSilence) return;
        target.animateForMenu(stateChanges.getState(UiStateMenu.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of VideoState
     *
     * @see VideoState
     */
    private static void onVideoStart(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of VideoState
     *
     * @see VideoState
     */
    private static void onVideoStop(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of AudioOverlaySettings
     *
     * @see AudioOverlaySettings
     */
    private static void onAudioOverlaySelectedWorker(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        // Runs on the worker thread, so updateTitle must not assume it is on the main thread.
        target.updateTitle();
    }

    /**
     * This method dispatch all main thread changes to a action for each state objects.
     */
    private static void dispatchMainThreadUpdates(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        AudioOverlayOptionsToolPanel target = ((AudioOverlayOptionsToolPanel) instanceTarget);
        // Only these six events are replayed at init, so a single MenuChangeTask is posted at most
        // once even if several are present.
        if (stateChanges.contains("HistoryState.UNDO")
                || stateChanges.contains("HistoryState.REDO")
                || stateChanges.contains("HistoryState.HISTORY_CREATED")
                || stateChanges.contains("TrimSettings.MUTE_STATE")
                || stateChanges.contains("VideoState.VIDEO_START")
                || stateChanges.contains("VideoState.VIDEO_STOP")
        ) {
            // A task is posted rather than calling directly, because the init call itself may run
            // off the main thread.
            ThreadUtils.runOnMainThread(new MenuChangeTask(target, stateChanges));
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

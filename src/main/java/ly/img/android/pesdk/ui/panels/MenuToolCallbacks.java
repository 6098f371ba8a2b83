package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Callback connection class, for MenuToolPanel
 *
 * @see MenuToolPanel
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class MenuToolCallbacks implements CallRegistry {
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
     * Callback scheduled on the StateChanges when the tool stack changes.
     */
    static final StateChanges.PanelCallback menuStateCallback = (changes, instanceTarget) -> applyMenuState(changes, instanceTarget);

    /**
     * Fill the static data fields
     */
    static {
        // Remove-background joins the history group here, so all of these refresh option states
        // the same way.
        mainThreadCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", (CallHandler) (changes, instanceTarget, isSilence) -> onRemoveBackground(changes, instanceTarget, isSilence));
        mainThreadCalls.put("BackgroundRemovalState.IS_SUPPORTED", (CallHandler) (changes, instanceTarget, isSilence) -> onBackgroundRemovalSupported(changes, instanceTarget, isSilence));
        mainThreadCalls.put("BackgroundRemovalState.IS_UNSUPPORTED", (CallHandler) (changes, instanceTarget, isSilence) -> onBackgroundRemovalUnsupported(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallHandler) (changes, instanceTarget, isSilence) -> onHistoryCreated(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.REDO", (CallHandler) (changes, instanceTarget, isSilence) -> onRedo(changes, instanceTarget, isSilence));
        mainThreadCalls.put("HistoryState.UNDO", (CallHandler) (changes, instanceTarget, isSilence) -> onUndo(changes, instanceTarget, isSilence));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (CallHandler) (changes, instanceTarget, isSilence) -> onMuteStateChanged(changes, instanceTarget, isSilence));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallHandler) (changes, instanceTarget, isSilence) -> onToolStackChanged(changes, instanceTarget, isSilence));
        mainThreadCalls.put("VideoState.VIDEO_START", (CallHandler) (changes, instanceTarget, isSilence) -> onVideoStart(changes, instanceTarget, isSilence));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (CallHandler) (changes, instanceTarget, isSilence) -> onVideoStop(changes, instanceTarget, isSilence));
        // Unlike the audio registry, the init call replays every registered main-thread event,
        // split across four tasks.
        initCall = (changes, instanceTarget, isSilence) -> dispatchMainThreadUpdates(changes, instanceTarget, isSilence);
    }

    // Runs after the tool-stack change is scheduled, and reads UiStateMenu when the callback
    // fires.
    private static void applyMenuState(StateChanges panelChanges, Object instanceTarget) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateVisibility(panelChanges.getState(UiStateMenu.class));
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of BackgroundRemovalSettings
     *
     * @see BackgroundRemovalSettings
     */
    private static void onRemoveBackground(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of BackgroundRemovalState
     *
     * @see BackgroundRemovalState
     */
    private static void onBackgroundRemovalSupported(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.enableFiltering();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of BackgroundRemovalState
     *
     * @see BackgroundRemovalState
     */
    private static void onBackgroundRemovalUnsupported(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.disableFiltering();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onHistoryCreated(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onRedo(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of HistoryState
     *
     * @see HistoryState
     */
    private static void onUndo(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of TrimSettings
     *
     * @see TrimSettings
     */
    private static void onMuteStateChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of UiStateMenu
     *
     * @see UiStateMenu
     */
    private static void onToolStackChanged(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        if (isSilence) return;
        // Visibility is deferred by 30 through the StateChanges scheduler instead of being applied
        // at once; silent changes skip it.
        stateChanges.schedule(30, target, menuStateCallback);
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of VideoState
     *
     * @see VideoState
     */
    private static void onVideoStart(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * If you want to know more about what to do if a change occur,
     * please have a look at the documentation of VideoState
     *
     * @see VideoState
     */
    private static void onVideoStop(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        target.updateOptionStates();
    }

    /**
     * This method dispatch all main thread changes to a action for each state objects.
     */
    private static void dispatchMainThreadUpdates(StateChanges stateChanges, Object instanceTarget, boolean isSilence) {
        MenuToolPanel target = ((MenuToolPanel) instanceTarget);
        // Supported and unsupported are checked independently, so if both are present, enable is
        // posted before disable.
        if (stateChanges.contains("BackgroundRemovalState.IS_SUPPORTED")
        ) {
            ThreadUtils.runOnMainThread(new SupportedTask(target));
        }
        if (stateChanges.contains("BackgroundRemovalState.IS_UNSUPPORTED")
        ) {
            ThreadUtils.runOnMainThread(new UnsupportedTask(target));
        }
        if (stateChanges.contains("UiStateMenu.TOOL_STACK_CHANGED")
        ) {
            // Posts the scheduling, not the visibility update, so the 30 delay is counted from
            // when this task runs on the main thread.
            ThreadUtils.runOnMainThread(new ToolStackTask(stateChanges, target));
        }
        // Seven events collapse into one HistoryTask, so updateOptionStates is posted at most once
        // per init.
        if (stateChanges.contains("HistoryState.UNDO")
                || stateChanges.contains("HistoryState.REDO")
                || stateChanges.contains("HistoryState.HISTORY_CREATED")
                || stateChanges.contains("TrimSettings.MUTE_STATE")
                || stateChanges.contains("VideoState.VIDEO_START")
                || stateChanges.contains("VideoState.VIDEO_STOP")
                || stateChanges.contains("BackgroundRemovalSettings.REMOVE_BACKGROUND")
        ) {
            ThreadUtils.runOnMainThread(new HistoryTask(target));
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

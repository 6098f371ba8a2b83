/*
 * Maps editor events to EditorActivity methods. The synchronous map reacts to the save click, and
 * the main-thread map covers export, loading, menu and orientation events; the worker map is
 * empty. The init call replays a subset of events already recorded at registration by posting
 * tasks to the main thread.
 */
package ly.img.android.pesdk.ui.activity;

import events.CallRegistry;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorActivityCalls implements CallRegistry {

    private final static TreeMap synchronyCalls;
    private final static TreeMap mainThreadCalls;
    private final static TreeMap workerThreadCalls;

    static {
        synchronyCalls = new TreeMap();
        // Runs orientation setup as soon as save is clicked, not through a posted main-thread
        // call.
        synchronyCalls.put("UiStateMenu.SAVE_CLICKED", (CallHandler) (events, target, flag) -> ((EditorActivity) target).setupOrientationTask());

        mainThreadCalls = new TreeMap();
        mainThreadCalls.put("EditorSaveState.EXPORT_START_IN_BACKGROUND", (CallHandler) (events, target, flag) -> ((EditorActivity) target).finishActivity());
        mainThreadCalls.put("EditorShowState.IMAGE_RECT", (CallHandler) (events, target, flag) -> ((EditorActivity) target).showNextMenu());
        mainThreadCalls.put("LoadState.IS_READY", (CallHandler) (events, target, flag) -> ((EditorActivity) target).checkVideoLength());
        // A broken source and an unsupported source both lead to the same error alert.
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (CallHandler) (events, target, flag) -> ((EditorActivity) target).showErrorAlert());
        mainThreadCalls.put("LoadState.SOURCE_IS_UNSUPPORTED", (CallHandler) (events, target, flag) -> ((EditorActivity) target).showErrorAlert());
        mainThreadCalls.put("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE", (CallHandler) (events, target, flag) -> ((EditorActivity) target).applyScreenOrientation());
        // The menu is disabled while the export runs (accept and cancel of a tool stay live otherwise).
        mainThreadCalls.put("EditorSaveState.EXPORT_START", (CallHandler) (events, target, flag) -> ((EditorActivity) target).disableMenu());
        mainThreadCalls.put("EditorSaveState.EXPORT_DONE", (CallHandler) (events, target, flag) -> ((EditorActivity) target).enableMenu());
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (CallHandler) (events, target, flag) -> ((EditorActivity) target).onDone());
        // Reads the current LayerListSettings from the event source when the call is made and
        // hands it to the activity.
        mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (CallHandler) (events, target, flag) -> ((EditorActivity) target).applyLayerListSettings(events.getStateModel(LayerListSettings.class)));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (CallHandler) (events, target, flag) -> ((EditorActivity) target).showNextMenu());


        workerThreadCalls = new TreeMap();
    }

    /**
     * Replays only some events: load errors, ready, image rect or leave tool, background export
     * and save click. Export start and done, orientation change, close click and enter ground are
     * not replayed.
     */
    private static CallHandler initCall = (events, target, flag) -> {
        EditorActivity activity = (EditorActivity) target;
        if (events.hasEvent("LoadState.SOURCE_IS_BROKEN") || events.hasEvent("LoadState.SOURCE_IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new SourceErrorTask(activity));
        }
        if (events.hasEvent("LoadState.IS_READY")) {
            ThreadUtils.runOnMainThread(new ReadyTask(activity));
        }
        // Either event leads to one showNextMenu, matching the two main-thread entries that call
        // the same method.
        if (events.hasEvent("EditorShowState.IMAGE_RECT") || events.hasEvent("UiStateMenu.LEAVE_TOOL")) {
            ThreadUtils.runOnMainThread(new ShowImageRectTask(activity));
        }
        if (events.hasEvent("EditorSaveState.EXPORT_START_IN_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new ExportStartedTask(activity));
        }
        // Called directly rather than posted, like its entry in the synchronous map.
        if (events.hasEvent("UiStateMenu.SAVE_CLICKED")) {
            activity.setupOrientationTask();
        }
    };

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

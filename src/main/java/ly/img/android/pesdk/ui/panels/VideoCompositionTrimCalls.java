/*
 * Routes state-change events to a VideoCompositionTrimToolPanel. The static block fills only the
 * main-thread map, with nine entries keyed by event name, and sets an init handler; the
 * synchronous and worker maps stay empty. Events fall into two groups. Undo, redo, history
 * creation, mute state and video start or stop call onMenuChanged with the current HistoryState,
 * while presentation time and trim start and end times call updateTimeTexts. The init handler
 * tests the same keys and posts at most one task per group to the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoCompositionTrimCalls implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    /**
     * Set once in the static block and shared by every instance, like the maps.
     */
    private static CallHandler initCall;

    public VideoCompositionTrimCalls() {
    }

    /**
     * The three history handlers are identical: each reads HistoryState and passes it to
     * onMenuChanged.
     */
    private static void onHistoryCreated(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    private static void onRedo(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    private static void onUndo(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    /**
     * End, start and presentation time changes only refresh the time texts; no state is read.
     */
    private static void onEndTimeChanged(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        panel.updateTimeTexts();
    }

    /**
     * Mute changes also refresh the menu, passing HistoryState rather than any trim value.
     */
    private static void onMuteStateChanged(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    private static void onStartTimeChanged(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        panel.updateTimeTexts();
    }

    private static void onPresentationTimeChanged(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        panel.updateTimeTexts();
    }

    /**
     * Video start and stop refresh the menu in the same way as history events.
     */
    private static void onVideoStart(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    private static void onVideoStop(StateChanges changes, Object target, boolean initial) {
        VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.onMenuChanged(historyState);
    }

    /**
     * Ignores initial. Several changed keys in one group cause one task, not several. For example,
     * UNDO and MUTE_STATE together post one onMenuChanged, and START_TIME and PRESENTATION_TIME
     * together post one updateTimeTexts.
     */
    private static void dispatchTrimChanges(StateChanges changes, Object target, boolean initial) {
        final VideoCompositionTrimToolPanel panel = (VideoCompositionTrimToolPanel)target;
        // Copied into a final local so the anonymous tasks can capture it.
        final StateChanges pendingChanges = changes;
        if (changes.hasChanged("HistoryState.UNDO") || changes.hasChanged("HistoryState.REDO") || changes.hasChanged("HistoryState.HISTORY_CREATED") || changes.hasChanged("TrimSettings.MUTE_STATE") || changes.hasChanged("VideoState.VIDEO_START") || changes.hasChanged("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    // HistoryState is read when the task runs on the main thread, not when the
                    // change was seen.
                    HistoryState historyState = pendingChanges.getState(HistoryState.class);
                    panel.onMenuChanged(historyState);
                }
            });
        }

        // Independent of the first test, so a change set touching both groups posts two tasks.
        if (changes.hasChanged("VideoState.PRESENTATION_TIME") || changes.hasChanged("TrimSettings.START_TIME") || changes.hasChanged("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    panel.updateTimeTexts();
                }
            });
        }

    }

    /**
     * Returns the shared static init handler; every instance gives the same one.
     */
    public CallHandler getInitCall() {
        return initCall;
    }

    /**
     * The getters return the static maps themselves, so anything put into them affects every
     * instance.
     */
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        // Handlers are looked up by event name; putting a key again replaces its handler.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onHistoryCreated(changes, target, initial);
            }
        });
        mainThreadCalls.put("HistoryState.REDO", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onRedo(changes, target, initial);
            }
        });
        mainThreadCalls.put("HistoryState.UNDO", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onUndo(changes, target, initial);
            }
        });
        mainThreadCalls.put("TrimSettings.END_TIME", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onEndTimeChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onMuteStateChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("TrimSettings.START_TIME", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onStartTimeChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onPresentationTimeChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("VideoState.VIDEO_START", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onVideoStart(changes, target, initial);
            }
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.onVideoStop(changes, target, initial);
            }
        });
        // Covers the work of all nine mapped handlers in one pass over the change set.
        initCall = new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                VideoCompositionTrimCalls.dispatchTrimChanges(changes, target, initial);
            }
        };
    }
}

/*
 * Routes state-change events to a TextDesignOptionToolPanel. The static block fills two maps keyed
 * by event name: three synchronous entries for layer touch end and text color and config, and
 * seven main-thread entries for double tap, history, layer list and tool stack. It also sets an
 * init handler that tests most of the same keys itself. Most handlers cast the target and call one
 * panel method. Touch end and tool stack changes instead go through changes.dispatch with a shared
 * PanelCallback that opens or closes the layer touch menu.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TextDesignOptionCalls implements CallRegistry {
    /**
     * Shared by onLayerTouchEnd and dispatchOptionChanges; hands the current UiStateMenu to the
     * panel to open its layer touch menu.
     */
    private static final StateChanges.PanelCallback layerTouchEndCallback = new StateChanges.PanelCallback() {
        public void callback(StateChanges changes, Object target) {
            TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
            panel.openLayerTouchMenu(changes.getState(UiStateMenu.class));
        }
    };
    /**
     * Package-visible counterpart that closes the menu, used for tool stack changes by both the
     * mapped handler and the init handler.
     */
    static final StateChanges.PanelCallback toolStackCallback = new StateChanges.PanelCallback() {
        public void callback(StateChanges changes, Object target) {
            TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
            panel.closeLayerTouchMenu(changes.getState(UiStateMenu.class));
        }
    };
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    /**
     * Assigned once in the static block; the maps and callbacks are static too, so all instances
     * share them.
     */
    private static CallHandler initCall;

    public TextDesignOptionCalls() {
    }

    /**
     * Does not open the menu itself: the callback runs when StateChanges.dispatch invokes it, with
     * 30 passed through unchanged as the first argument.
     */
    private static void onLayerTouchEnd(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        changes.dispatch(30, panel, layerTouchEndCallback);
    }

    /**
     * Color and config changes both lead to the same updateOptions refresh.
     */
    private static void onTextColorChanged(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        panel.updateOptions();
    }

    private static void onTextConfigChanged(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        panel.updateOptions();
    }

    private static void onLayerDoubleTapped(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        panel.handleLayerDoubleTap();
    }

    /**
     * Undo, redo and history creation each pass the current HistoryState to updateHistory, so the
     * three handlers behave alike.
     */
    private static void onHistoryCreated(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.updateHistory(historyState);
    }

    private static void onRedo(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.updateHistory(historyState);
    }

    private static void onUndo(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        HistoryState historyState = changes.getState(HistoryState.class);
        panel.updateHistory(historyState);
    }

    /**
     * List changes and selection changes both rebuild the panel's layer list.
     */
    private static void onLayerListChanged(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        panel.refreshLayerList();
    }

    private static void onSelectedLayerChanged(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        panel.refreshLayerList();
    }

    /**
     * The initial delivery is dropped, so the menu is closed only on later tool stack changes.
     */
    private static void onToolStackChanged(StateChanges changes, Object target, boolean initial) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        if (initial) {
            return;
        }
        changes.dispatch(30, panel, toolStackCallback);
    }

    /**
     * Tests each key group in turn, so one call can trigger several updates. For example, COLOR
     * and UNDO both changed gives one updateOptions now and one updateHistory posted to the main
     * thread. Unlike onToolStackChanged, it does not look at initial, and it has no branch for
     * LAYER_DOUBLE_TAPPED.
     */
    private static void dispatchOptionChanges(StateChanges changes, Object target, boolean initial) {
        final TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel)target;
        // Touch end and text option updates run on the calling thread, as their mapped handlers
        // sit in the synchronous map.
        if (changes.hasChanged("EditorShowState.LAYER_TOUCH_END")) {
            changes.dispatch(30, panel, layerTouchEndCallback);
        }

        if (changes.hasChanged("TextDesignLayerSettings.CONFIG") || changes.hasChanged("TextDesignLayerSettings.COLOR")) {
            panel.updateOptions();
        }

        // History, layer list and tool stack updates are posted to the main thread, matching their
        // place in the main-thread map.
        if (changes.hasChanged("HistoryState.UNDO") || changes.hasChanged("HistoryState.REDO") || changes.hasChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    // The HistoryState is read when the task runs, not when the change was
                    // detected.
                    HistoryState historyState = changes.getState(HistoryState.class);
                    panel.updateHistory(historyState);
                }
            });
        }

        if (changes.hasChanged("LayerListSettings.LAYER_LIST") || changes.hasChanged("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    panel.refreshLayerList();
                }
            });
        }

        // Even the dispatch call is posted, so the close callback is queued from the main thread.
        if (changes.hasChanged("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
                public void run() {
                    changes.dispatch(30, panel, TextDesignOptionCalls.toolStackCallback);
                }
            });
        }

    }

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
        // Keys are event names; TreeMap keeps them in string order, and putting the same key twice
        // would replace the handler.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onLayerTouchEnd(changes, target, initial);
            }
        });
        synchronyCalls.put("TextDesignLayerSettings.COLOR", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onTextColorChanged(changes, target, initial);
            }
        });
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onTextConfigChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onLayerDoubleTapped(changes, target, initial);
            }
        });
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onHistoryCreated(changes, target, initial);
            }
        });
        mainThreadCalls.put("HistoryState.REDO", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onRedo(changes, target, initial);
            }
        });
        mainThreadCalls.put("HistoryState.UNDO", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onUndo(changes, target, initial);
            }
        });
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onLayerListChanged(changes, target, initial);
            }
        });
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onSelectedLayerChanged(changes, target, initial);
            }
        });
        // Reaches onToolStackChanged, which skips the initial call.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.onToolStackChanged(changes, target, initial);
            }
        });
        initCall = new CallHandler() {
            public void call(StateChanges changes, Object target, boolean initial) {
                TextDesignOptionCalls.dispatchOptionChanges(changes, target, initial);
            }
        };
    }
}

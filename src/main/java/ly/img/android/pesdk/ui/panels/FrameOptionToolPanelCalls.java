/*
 * All handlers sit in the main-thread table, keyed by "Model.EVENT" strings and filled once in a
 * static block; the synchronous and worker-thread tables stay empty. Each handler casts the target
 * to FrameOptionToolPanel, so any other target throws ClassCastException. The init call runs the
 * history handler and then the layer handler.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Routes state events to a FrameOptionToolPanel: the history to its undo/redo toggles, the layer
 * list to its to-front toggle, a new frame to its options and the tool stack to its quick option
 * row. The initial call sets the toggles when the panel is shown.
 */
public class FrameOptionToolPanelCalls implements CallRegistry {
    private static final TreeMap<String, CallHandler> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, CallHandler> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, CallHandler> workerThreadCalls = new TreeMap<>();

    /**
     * Shared by the three history events and by initCall, so the undo and redo toggles are set the
     * same way at start and on each change.
     */
    private static final CallHandler history = (changes, target, isInitCall) ->
        ((FrameOptionToolPanel) target).syncToggleWithHistory(changes.getStateModel(HistoryState.class));
    /**
     * Takes nothing from the event; both layer events and initCall use it.
     */
    private static final CallHandler layers = (changes, target, isInitCall) ->
        ((FrameOptionToolPanel) target).syncToggleWithLayers();

    /**
     * isInitCall is passed through unchanged, and neither handler reads it.
     */
    private static final CallHandler initCall = (changes, target, isInitCall) -> {
        history.call(changes, target, isInitCall);
        layers.call(changes, target, isInitCall);
    };

    static {
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", history);
        mainThreadCalls.put("HistoryState.UNDO", history);
        mainThreadCalls.put("HistoryState.REDO", history);
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", layers);
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", layers);
        // A frame config change calls refresh with no state passed in.
        mainThreadCalls.put("FrameSettings.FRAME_CONFIG", (changes, target, isInitCall) -> ((FrameOptionToolPanel) target).refresh());
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (changes, target, isInitCall) ->
            ((FrameOptionToolPanel) target).updateBottomListVisibility(changes.getStateModel(UiStateMenu.class)));
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

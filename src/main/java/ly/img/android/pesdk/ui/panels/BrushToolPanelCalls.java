package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes state events to a BrushToolPanel: a finished stroke or the return from the brush colour
 * panel saves a history step and shows the brush colour on the colour option (onMenuChanged); a
 * change of the history updates the undo, redo and clear options.
 */
public class BrushToolPanelCalls implements CallRegistry {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (CallHandler) BrushToolPanelCalls::onMenuChanged);
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (CallHandler) BrushToolPanelCalls::onMenuChanged);
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (CallHandler) BrushToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.REDO", (CallHandler) BrushToolPanelCalls::onHistoryChanged);
        mainThreadCalls.put("HistoryState.UNDO", (CallHandler) BrushToolPanelCalls::onHistoryChanged);
    }

    private static void onMenuChanged(StateChanges changes, Object target, boolean flag) {
        ((BrushToolPanel) target).onMenuChanged(changes.getStateModel(UiStateMenu.class));
    }

    private static void onHistoryChanged(StateChanges changes, Object target, boolean flag) {
        BrushToolPanel panel = (BrushToolPanel) target;
        panel.updateToggleStates(changes.getStateModel(HistoryState.class));
        panel.updateLayerToggle();
    }

    /** A panel that attaches shows the current history state on its options. */
    private static final CallHandler initCall = (changes, target, flag) ->
            ThreadUtils.runOnMainThread(() -> onHistoryChanged(changes, target, flag));

    @Override public CallHandler getInitCall() {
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

/*
 * Registers call handlers that keep a MenuTextItem's label in step with the tool stack. The init
 * call, runMenuActions, posts a MenuExitTask to the main thread when a change set holds any of the
 * three tool events. The mapped handlers for those same events instead call changes.call directly
 * with noopCall. noopCall casts the payload to MenuTextItem and sets its text from UiStateMenu.
 * All maps are static and shared by every instance.
 */
package app.menu;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Calls of the title bar's close/cancel button ({@link MenuTextItem}): its label follows the tool stack.
 */
public class MenuToolHandler implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;

    static {
        // Assigned ahead of its declaration, as Java allows for a blank static final set in an
        // earlier initializer. The payload must be a MenuTextItem or the cast fails.
        StateChanges.PanelCallback panelCallback = MenuToolHandler::unsupportedCall;
        noopCall = panelCallback;

        TreeMap call = new TreeMap();
        mainThreadCalls = call;

        // Only tool events are mapped here; no LoadState key is registered for this button.
        call.put("UiStateMenu.ENTER_TOOL", (CallHandler) (changes, payload, forced) ->
            MenuToolHandler.enterTool(changes, payload, forced));

        call.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (CallHandler) (changes, payload, forced) ->
            MenuToolHandler.leaveAndRevertTool(changes, payload, forced));

        call.put("UiStateMenu.LEAVE_TOOL", (CallHandler) (changes, payload, forced) ->
            MenuToolHandler.leaveTool(changes, payload, forced));
    }

    private static final TreeMap workerThreadCalls = new TreeMap();

    private static CallHandler initCall = (changes, payload, forced) ->
        MenuToolHandler.runMenuActions(changes, payload, forced);

    static final StateChanges.PanelCallback noopCall;

    private static void unsupportedCall(StateChanges changes, Object payload) {
        ((MenuTextItem) payload).update(changes.get(UiStateMenu.class));
    }

    private static void enterTool(StateChanges changes, Object payload, boolean forced) {
        changes.call(30, payload, noopCall);
    }

    private static void leaveAndRevertTool(StateChanges changes, Object payload, boolean forced) {
        changes.call(30, payload, noopCall);
    }

    private static void leaveTool(StateChanges changes, Object payload, boolean forced) {
        changes.call(30, payload, noopCall);
    }

    /**
     * A change set with several tool events, for example ENTER_TOOL and LEAVE_TOOL, still posts
     * just one task, since the three tests are joined by or.
     */
    private static void runMenuActions(StateChanges changes, Object payload, boolean forced) {
        if (changes.has("UiStateMenu.ENTER_TOOL") ||
            changes.has("UiStateMenu.LEAVE_TOOL") ||
            changes.has("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new MenuExitTask(changes, payload));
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

/*
 * Registers the call handlers that keep a MenuTextButton in step with load and menu state. The
 * init call, runMenuActions, checks which events a change set holds and posts main-thread tasks:
 * LoadSourceInfoTask for LoadState.SOURCE_INFO, and MenuToolTask for any tool enter or leave
 * event. The handlers in mainThreadCalls either update the button directly or pass it to
 * changes.call with noopCall, which does the same update. All handler maps are static, so every
 * instance shares them.
 */
package app.menu;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Calls of the title bar's accept/save button ({@link MenuTextButton}): its label follows the tool
 * stack, and saving waits for the source info.
 */
public class LoadStateMenuHandler implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;

    static {
        // Assigned before its declaration below, which Java allows for a blank static final set in
        // an earlier initializer. The callback casts the payload to MenuTextButton and updates it
        // from the current menu and load state.
        StateChanges.PanelCallback panelCallback = LoadStateMenuHandler::handleUnsupported;
        noopCall = panelCallback;

        TreeMap call = new TreeMap();
        mainThreadCalls = call;

        // Keys are event names stored in a TreeMap, so entries are kept in String order.
        call.put("LoadState.SOURCE_INFO", (CallHandler) (changes, payload, forced) ->
            LoadStateMenuHandler.loadSourceInfo(changes, payload, forced));

        // All three tool events share one body: each passes the button to changes.call with
        // noopCall, which ends in the same button update.
        call.put("UiStateMenu.ENTER_TOOL", (CallHandler) (changes, payload, forced) ->
            LoadStateMenuHandler.enterTool(changes, payload, forced));

        call.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (CallHandler) (changes, payload, forced) ->
            LoadStateMenuHandler.leaveAndRevertTool(changes, payload, forced));

        call.put("UiStateMenu.LEAVE_TOOL", (CallHandler) (changes, payload, forced) ->
            LoadStateMenuHandler.leaveTool(changes, payload, forced));
    }

    private static final TreeMap workerThreadCalls = new TreeMap();

    private static CallHandler initCall = (changes, payload, forced) ->
        LoadStateMenuHandler.runMenuActions(changes, payload, forced);

    static final StateChanges.PanelCallback noopCall;

    private static void handleUnsupported(StateChanges changes, Object payload) {
        ((MenuTextButton) payload).update(changes.get(UiStateMenu.class), changes.get(LoadState.class));
    }

    /**
     * Same update as LoadSourceInfoTask.run, but it runs in place rather than being posted.
     */
    private static void loadSourceInfo(StateChanges changes, Object payload, boolean forced) {
        LoadState loadState = (LoadState) changes.get(LoadState.class);

        ((MenuTextButton) payload).update(changes.get(UiStateMenu.class), loadState);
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
     * The two tests are independent. A change set holding both LoadState.SOURCE_INFO and
     * UiStateMenu.ENTER_TOOL posts two tasks, and the button is updated twice.
     */
    private static void runMenuActions(StateChanges changes, Object payload, boolean forced) {
        if (changes.has("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new LoadSourceInfoTask(changes, payload));
        }

        if (changes.has("UiStateMenu.ENTER_TOOL") ||
            changes.has("UiStateMenu.LEAVE_TOOL") ||
            changes.has("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new MenuToolTask(changes, payload));
        }
    }

    @Override
    public CallHandler getInitCall() {
        // The getters return the static maps themselves, not copies, so a change made through any
        // instance is seen by all of them.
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

package app.menu;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LoadStateMenuHandler implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls;

    static {
        StateChanges.PanelCallback panelCallback = LoadStateMenuHandler::handleUnsupported;
        noopCall = panelCallback;

        TreeMap call = new TreeMap();
        mainThreadCalls = call;

        call.put("LoadState.SOURCE_INFO", (CallHandler) (changes, payload, forced) ->
            LoadStateMenuHandler.loadSourceInfo(changes, payload, forced));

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
        android.support.v4.media.session.a_2.a(payload);
        throw null;
    }

    private static void loadSourceInfo(StateChanges changes, Object payload, boolean forced) {
        android.support.v4.media.session.a_2.a(payload);

        LoadState loadState = (LoadState) changes.get(LoadState.class);

        throw null;
    }

    private static void enterTool(StateChanges changes, Object payload, boolean forced) {
        android.support.v4.media.session.a_2.a(payload);
        changes.call(30, null, noopCall);
    }

    private static void leaveAndRevertTool(StateChanges changes, Object payload, boolean forced) {
        android.support.v4.media.session.a_2.a(payload);
        changes.call(30, null, noopCall);
    }

    private static void leaveTool(StateChanges changes, Object payload, boolean forced) {
        android.support.v4.media.session.a_2.a(payload);
        changes.call(30, null, noopCall);
    }

    private static void runMenuActions(StateChanges changes, Object payload, boolean forced) {
        android.support.v4.media.session.a_2.a(payload);

        if (changes.has("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new LoadSourceInfoTask(changes));
        }

        if (changes.has("UiStateMenu.ENTER_TOOL") ||
            changes.has("UiStateMenu.LEAVE_TOOL") ||
            changes.has("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new MenuToolTask(changes));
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

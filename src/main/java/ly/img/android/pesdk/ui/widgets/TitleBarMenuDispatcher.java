/*
 * Updates an ImgLyTitleBar on tool-menu events. Entering a tool shows the title at once, while
 * leaving a tool, with or without reverting, shows it animated. Per-event handlers are held in
 * static maps keyed by event name and handed out by the CallRegistry getters, with only the
 * main-thread map filled here. The init call checks the change set and posts EnterToolTask or
 * LeaveToolTask to the main thread. The context passed in must be an ImgLyTitleBar.
 */
package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

public class TitleBarMenuDispatcher implements CallRegistry{
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = (stateChanges, context, skipUpdate) -> dispatchMenuState(stateChanges, context, skipUpdate);

    static {
        // Keys are the same event strings that dispatchMenuState tests, so both paths cover
        // ENTER_TOOL, LEAVE_TOOL and LEAVE_AND_REVERT_TOOL.
        mainThreadCalls.put(
                "UiStateMenu.ENTER_TOOL",
                (CallHandler) (stateChanges, context, skipUpdate) -> onToolEntered(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "UiStateMenu.LEAVE_AND_REVERT_TOOL",
                (CallHandler) (stateChanges, context, skipUpdate) -> onToolRevertLeft(stateChanges, context, skipUpdate));

        mainThreadCalls.put(
                "UiStateMenu.LEAVE_TOOL",
                (CallHandler) (stateChanges, context, skipUpdate) -> onToolLeft(stateChanges, context, skipUpdate));
    }

    private static void onToolEntered(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ImgLyTitleBar) context).showTitle();
    }

    private static void onToolRevertLeft(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ImgLyTitleBar) context).showTitleAnimated();
    }

    private static void onToolLeft(StateChanges stateChanges, Object context, boolean skipUpdate){
        ((ImgLyTitleBar) context).showTitleAnimated();
    }

    private static void dispatchMenuState(StateChanges stateChanges, Object context, boolean skipUpdate){
        ImgLyTitleBar titleBar = (ImgLyTitleBar) context;
        // These are separate checks, so a change set with both an enter and a leave event posts
        // EnterToolTask first, then LeaveToolTask.
        if (stateChanges.hasEvent("UiStateMenu.ENTER_TOOL")) {
            ThreadUtils.runOnMainThread(new EnterToolTask(titleBar));
        }

        // Either leave variant produces the same animated title.
        if (stateChanges.hasEvent("UiStateMenu.LEAVE_TOOL")
                || stateChanges.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new LeaveToolTask(titleBar));
        }
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}

/*
 * Refreshes the menu items of a ToolContainer when the tool stack changes, passing the current
 * UiStateMenu model to attachMenuItems. The main-thread handler for TOOL_STACK_CHANGED returns
 * early when skipUpdate is true. The init call posts a ToolStackChangedTask whenever the event is
 * present, without consulting skipUpdate. The context must be a ToolContainer.
 */
package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolStackDispatcher implements CallRegistry {
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static CallHandler initCall = (stateChanges, context, skipUpdate) -> dispatchToolStackState(stateChanges, context, skipUpdate);

    static {
        mainThreadCalls.put(
                "UiStateMenu.TOOL_STACK_CHANGED",
                (CallHandler) (stateChanges, context, skipUpdate) -> onToolStackChanged(stateChanges, context, skipUpdate));
    }

    private static void onToolStackChanged(StateChanges stateChanges, Object context, boolean skipUpdate){
        ToolContainer container = (ToolContainer) context;
        // With skipUpdate set, the container keeps its current items and the model is not read.
        if (skipUpdate) {
            return;
        }

        container.attachMenuItems(stateChanges.getStateModel(UiStateMenu.class));
    }
    
    private static void dispatchToolStackState(StateChanges stateChanges, final Object context, boolean skipUpdate){
        ToolContainer container = (ToolContainer) context;

        // Here attachment goes through a posted task, so it happens later on the main thread
        // rather than within this call.
        if (stateChanges.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ToolStackChangedTask(container, stateChanges));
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

/*
 * Main-thread task that attaches the current UiStateMenu's items to a ToolContainer.
 * ToolStackDispatcher's init call posts it when the tool stack has changed.
 */
package ly.img.android.pesdk.ui.widgets;

import events.StateChanges;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The <code>MainThreadTask</code>  on ToolStackDispatcher.
 *
 * @see ThreadUtils.MainThreadTask
 * @see ToolStackDispatcher
 */
class ToolStackChangedTask extends ThreadUtils.MainThreadTask {
    final ToolContainer context;
    final StateChanges stateChanges;

    ToolStackChangedTask(ToolContainer context, StateChanges stateChanges) {
        this.context = context;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        // The menu model is read from the change set when the task runs.
        context.attachMenuItems(stateChanges.getStateModel(UiStateMenu.class));
    }
}

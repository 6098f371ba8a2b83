/*
 * Main-thread task that hands the root view the ProgressState model when export starts or
 * finishes. EditorRootProgressDispatcher creates it with the view and the change set.
 */
package ly.img.android.pesdk.ui.widgets;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The <code>MainThreadTask</code>  on EditorRootProgressDispatcher.
 *
 * @see ThreadUtils.MainThreadTask
 * @see EditorRootProgressDispatcher
 */
class ExportStateTask extends ThreadUtils.MainThreadTask {
    final EditorRootView context;
    final StateChanges stateChanges;

    ExportStateTask(EditorRootView context, StateChanges stateChanges) {
        this.context = context;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        // Reads the model when the task runs, not when it is constructed.
        context.onProgressBusy(stateChanges.getStateModel(ProgressState.class));
    }
}

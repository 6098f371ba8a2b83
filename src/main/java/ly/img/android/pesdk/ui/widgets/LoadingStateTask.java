/*
 * Main-thread task that hands the root view the ProgressState model when loading starts or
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
class LoadingStateTask extends ThreadUtils.MainThreadTask {
    final EditorRootView context;
    final StateChanges stateChanges;

    LoadingStateTask(EditorRootView context, StateChanges stateChanges) {
        this.context = context;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        // The model is looked up when the task runs, not when it is created.
        context.onProgressLocked(stateChanges.getStateModel(ProgressState.class));
    }
}

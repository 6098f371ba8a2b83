/*
 * Main-thread task that shows the ProgressView's progress text. ProgressViewDispatcher posts it
 * when an export progress event is present.
 */
package ly.img.android.pesdk.ui.widgets;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The <code>MainThreadTask</code>  on ProgressViewDispatcher.
 *
 * @see ThreadUtils.MainThreadTask
 * @see ProgressViewDispatcher
 */
class ExportProgressTask extends ThreadUtils.MainThreadTask {
    final ProgressView context;
    final StateChanges stateChanges;

    ExportProgressTask(ProgressView context, StateChanges stateChanges) {
        this.context = context;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        // Looks the model up from the change set when the task runs, not at construction.
        context.showProgressText(stateChanges.getStateModel(ProgressState.class));
    }
}

/*
 * Main-thread task that shows the ProgressView's state text. ProgressViewDispatcher posts it for
 * any export or loading start or finish event.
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
class ProgressStateTask extends ThreadUtils.MainThreadTask {
    final ProgressView context;
    final StateChanges stateChanges;

    ProgressStateTask(ProgressView context, StateChanges stateChanges) {
        this.context = context;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        // The ProgressState model is fetched from the change set only when the task runs.
        context.showStateText(stateChanges.getStateModel(ProgressState.class));
    }
}

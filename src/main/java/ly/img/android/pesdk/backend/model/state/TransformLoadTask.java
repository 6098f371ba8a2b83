/*
 * Main-thread task that applies the LoadState from the captured changes to the captured transform
 * settings. The state is looked up when the task runs, not when it is built.
 */
package ly.img.android.pesdk.backend.model.state;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class TransformLoadTask extends ThreadUtils.MainThreadTask {
    final TransformSettings settings;
    final StateChanges changes;

    TransformLoadTask(TransformSettings settings, StateChanges changes) {
        this.settings = settings;
        this.changes = changes;
    }

    @Override
    public void run() {
        settings.applyLoadState(changes.getState(LoadState.class));
    }
}

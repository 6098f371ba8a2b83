package ly.img.android.pesdk.backend.model.state;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runnable that calls onImageRectChanged on the main thread, holding onto the settings and the change set until it
 * runs.
 */
class LayerListImageRectTask extends ThreadUtils.MainThreadRunnable {
    final LayerListSettings settings;
    final StateChanges changes;

    LayerListImageRectTask(LayerListSettings settings, StateChanges changes) {
        super();
        this.settings = settings;
        this.changes = changes;
    }

    public void run() {
        // EditorShowState is resolved when the task runs, not when it is posted.
        this.settings.onImageRectChanged(this.changes.getState(EditorShowState.class));
    }
}

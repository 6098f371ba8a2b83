package ly.img.android.pesdk.backend.model.state;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runnable that applies onTransformChanged to the state later on the main thread; it keeps both the state and the
 * change set until it runs.
 */
class ShowStateTransformTask extends ThreadUtils.MainThreadRunnable {
    final EditorShowState state;
    final StateChanges changes;

    ShowStateTransformTask(EditorShowState state, StateChanges changes) {
        super();
        this.state = state;
        this.changes = changes;
    }

    /**
     * TransformSettings is looked up when the task runs, not when it is queued.
     */
    public void run() {
        this.state.onTransformChanged(this.changes.getState(TransformSettings.class));
    }
}

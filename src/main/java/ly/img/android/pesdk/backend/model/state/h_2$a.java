package ly.img.android.pesdk.backend.model.state;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runnable that applies onTransformChanged to the state later on the main thread; it keeps both the state and the
 * change set until it runs.
 */
class h_2$a extends ThreadUtils.MainThreadRunnable {
    final EditorShowState val$a;
    final StateChanges val$b;

    h_2$a(EditorShowState state, StateChanges changes) {
        super();
        this.val$a = state;
        this.val$b = changes;
    }

    /**
     * TransformSettings is looked up when the task runs, not when it is queued.
     */
    public void run() {
        this.val$a.onTransformChanged((TransformSettings) this.val$b.getState(TransformSettings.class));
    }
}

package ly.img.android.pesdk.backend.model.state;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runnable that calls onImageRectChanged on the main thread, holding onto the settings and the change set until it
 * runs.
 */
class q_2$a extends ThreadUtils.MainThreadRunnable {
    final LayerListSettings val$a;
    final StateChanges val$b;

    q_2$a(LayerListSettings settings, StateChanges changes) {
        super();
        this.val$a = settings;
        this.val$b = changes;
    }

    public void run() {
        // EditorShowState is resolved when the task runs, not when it is posted.
        this.val$a.onImageRectChanged((EditorShowState) this.val$b.getState(EditorShowState.class));
    }
}

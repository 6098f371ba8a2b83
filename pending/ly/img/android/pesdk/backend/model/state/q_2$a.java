package ly.img.android.pesdk.backend.model.state;

import Eb.g_2;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Runnable that calls q0 on the main thread, holding onto the settings and the change set until it
 * runs.
 */
class q_2$a extends ThreadUtils.f_2 {
    final LayerListSettings val$a;
    final g_2 val$b;

    q_2$a(LayerListSettings settings, g_2 changes) {
        super();
        this.val$a = settings;
        this.val$b = changes;
    }

    public void run() {
        // EditorShowState is resolved when the task runs, not when it is posted.
        this.val$a.q0((EditorShowState) this.val$b.d(EditorShowState.class));
    }
}

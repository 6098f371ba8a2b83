package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread runnable that calls resetHistory on the captured HistoryState.
 */
class n_2$a extends ThreadUtils.MainThreadRunnable {
    final HistoryState val$a;

    n_2$a(HistoryState state) {
        super();
        this.val$a = state;
    }

    public void run() {
        this.val$a.resetHistory();
    }
}

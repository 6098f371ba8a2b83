package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread runnable that calls resetHistory on the captured HistoryState.
 */
class HistoryResetTask extends ThreadUtils.MainThreadRunnable {
    final HistoryState state;

    HistoryResetTask(HistoryState state) {
        super();
        this.state = state;
    }

    public void run() {
        this.state.resetHistory();
    }
}

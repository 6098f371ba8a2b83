/*
 * Refreshes an AdjustmentToolPanel's toggle states from history, for AdjustmentPanelBinding to
 * schedule through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class AdjustmentHistoryRunnable extends ThreadUtils.MainThreadRunnable {
    AdjustmentHistoryRunnable(AdjustmentToolPanel panel, StateChanges changes) {
       this.panel = panel;
       this.changes = changes;
    }

    final AdjustmentToolPanel panel;
    final StateChanges changes;

    @Override
    public void run() {
      // HistoryState is fetched from changes when run executes, not when the runnable is built.
      panel.updateToggleStates(changes.getStateModel(HistoryState.class));
    }
}

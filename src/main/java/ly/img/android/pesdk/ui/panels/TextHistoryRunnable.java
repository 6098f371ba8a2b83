/*
 * Refreshes a TextOptionToolPanel's quick options from history, scheduled by TextPanelBinding
 * through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class TextHistoryRunnable extends ThreadUtils.MainThreadRunnable {
    TextHistoryRunnable(TextOptionToolPanel panel, StateChanges changes) {
       this.panel = panel;
       this.changes = changes;
    }

    final TextOptionToolPanel panel;
    final StateChanges changes;

    @Override
    public void run() {
      // HistoryState is read from changes when run executes, not at construction.
      panel.updateQuickOptionsForHistory(changes.getStateModel(HistoryState.class));
    }
}

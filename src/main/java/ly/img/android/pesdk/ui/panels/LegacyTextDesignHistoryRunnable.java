/*
 * Updates a LegacyTextDesignOptionToolPanel's undo and redo toggles from history, scheduled by
 * LegacyTextDesignPanelBinding through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class LegacyTextDesignHistoryRunnable extends ThreadUtils.MainThreadRunnable {
    LegacyTextDesignHistoryRunnable(LegacyTextDesignOptionToolPanel panel, StateChanges changes) {
       this.panel = panel;
       this.changes = changes;
    }

    final LegacyTextDesignOptionToolPanel panel;
    final StateChanges changes;

    @Override
    public void run() {
      // HistoryState is read from changes at run time, not captured at construction.
      panel.updateUndoRedoToggles(changes.getStateModel(HistoryState.class));
    }
}

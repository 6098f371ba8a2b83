/*
 * A main-thread task that gives the panel's onMenuChanged the HistoryState read from the captured
 * StateChanges, so a menu refresh detected elsewhere runs on the UI thread.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class MenuRefreshTask extends ThreadUtils.MainThreadTask {
    final VideoCompositionToolPanel panel;
    final StateChanges changes;

    MenuRefreshTask(VideoCompositionToolPanel panel, StateChanges changes) {
        this.panel = panel;
        this.changes = changes;
    }

    @Override
    public void run() {
        panel.onMenuChanged(changes.getState(HistoryState.class));
    }
}

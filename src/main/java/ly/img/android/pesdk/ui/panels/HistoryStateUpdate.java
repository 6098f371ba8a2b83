/*
 * Holds the panel and the StateChanges so that, when run, it reads the HistoryState model from
 * them and passes it to onHistoryChanged; it is queued for UNDO, REDO or HISTORY_CREATED.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class HistoryStateUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;
    final StateChanges state;

    HistoryStateUpdate(StickerOptionToolPanel panel, StateChanges state) {
        super();
        this.panel = panel;
        this.state = state;
    }

    @Override
    public void run() {
        panel.onHistoryChanged(state.getStateModel(HistoryState.class));
    }
}

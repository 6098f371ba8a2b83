/*
 * Posted by AudioOverlayCallbacks on init when undo, redo, history-created, mute or video
 * start/stop changes are present, it passes the HistoryState from those changes to onMenuChanged
 * on the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

class MenuChangeTask extends ThreadUtils.ThreadTask {
    final AudioOverlayOptionsToolPanel target;
    final StateChanges stateChanges;

    MenuChangeTask(AudioOverlayOptionsToolPanel target, StateChanges stateChanges) {
        this.target = target;
        this.stateChanges = stateChanges;
    }

    @Override
    public void run() {
        target.onMenuChanged(stateChanges.getState(HistoryState.class));
    }
}

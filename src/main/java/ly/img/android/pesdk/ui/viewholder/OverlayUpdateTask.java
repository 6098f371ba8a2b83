/*
 * Main-thread task that gives an OverlayViewHolder the OverlaySettings held in a captured
 * StateChanges.
 */
package ly.img.android.pesdk.ui.viewholder;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.utils.ThreadUtils;

class OverlayUpdateTask extends ThreadUtils.ThreadTask {
    final OverlayViewHolder var;
    final StateChanges states;

    OverlayUpdateTask(OverlayViewHolder var, StateChanges states) {
        this.var = var;
        this.states = states;
    }

    @Override
    public void run() {
        // The lookup happens at run time, not at construction.
        var.onValueChanged((OverlaySettings) states.get(OverlaySettings.class));
    }
}

/*
 * Main-thread task that hands the FilterSettings from a captured StateChanges to an
 * ImageFilterViewHolder, repeating the binder's intensity handler.
 */
package ly.img.android.pesdk.ui.viewholder;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

class ImageFilterUpdateTask extends ThreadUtils.ThreadTask {
    final ImageFilterViewHolder var;
    final StateChanges states;

    ImageFilterUpdateTask(ImageFilterViewHolder var, StateChanges states) {
        this.var = var;
        this.states = states;
    }

    @Override
    public void run() {
        // The settings are looked up when the task runs, not when it is built.
        var.onValueChanged((FilterSettings) states.get(FilterSettings.class));
    }
}

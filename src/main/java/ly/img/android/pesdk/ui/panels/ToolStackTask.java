/*
 * Posted by MenuToolCallbacks on init when the tool stack has changed, it makes the same schedule
 * call as onToolStackChanged, so menuStateCallback later passes UiStateMenu to updateVisibility.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class ToolStackTask extends ThreadUtils.ThreadTask {
    final StateChanges stateChanges;
    final MenuToolPanel target;

    ToolStackTask(StateChanges stateChanges, MenuToolPanel target) {
        this.stateChanges = stateChanges;
        this.target = target;
    }

    @Override
    public void run() {
        stateChanges.schedule(30, target, MenuToolCallbacks.menuStateCallback);
    }
}

/*
 * When run, it does not update the panel directly but schedules StickerOptionCalls.toolStackCall
 * on the held StateChanges with argument 30, as onToolStackChanged does.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class ToolStackUpdate extends ThreadUtils.ThreadTask {
    final StateChanges state;
    final StickerOptionToolPanel panel;

    ToolStackUpdate(StateChanges state, StickerOptionToolPanel panel) {
        super();
        this.state = state;
        this.panel = panel;
    }

    @Override
    public void run() {
        state.scheduleCall(30, panel, StickerOptionCalls.toolStackCall);
    }
}

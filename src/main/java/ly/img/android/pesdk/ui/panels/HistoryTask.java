/*
 * Posted by MenuToolCallbacks on init for history, mute, video or background-removal changes, it
 * refreshes the panel's option states.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class HistoryTask extends ThreadUtils.ThreadTask {
    final MenuToolPanel target;

    HistoryTask(MenuToolPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.updateOptionStates();
    }
}

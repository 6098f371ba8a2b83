/*
 * A main-thread task that asks the panel to update its time texts; onInit posts it after a
 * time-related change.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class PanelUpdateTask extends ThreadUtils.MainThreadTask {
    final VideoCompositionToolPanel panel;

    PanelUpdateTask(VideoCompositionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateTimeTexts();
    }
}

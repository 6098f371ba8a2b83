/*
 * Refreshes a TextOptionToolPanel's quick option toggles; TextPanelBinding schedules it on layer
 * list or selected layer changes.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class TextLayerRunnable extends ThreadUtils.MainThreadRunnable {
    TextLayerRunnable(TextOptionToolPanel panel) {
       this.panel = panel;
    }

    final TextOptionToolPanel panel;

    @Override
    public void run() {
      panel.updateQuickOptionToggles();
    }
}

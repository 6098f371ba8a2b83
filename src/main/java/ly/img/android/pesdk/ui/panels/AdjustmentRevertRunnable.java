/*
 * Wraps an AdjustmentToolPanel so AdjustmentPanelBinding can schedule a seek slider refresh after
 * a color adjustment revert.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class AdjustmentRevertRunnable extends ThreadUtils.MainThreadRunnable {
    AdjustmentRevertRunnable(AdjustmentToolPanel panel) {
       this.panel = panel;
    }

    final AdjustmentToolPanel panel;

    @Override
    public void run() {
      panel.updateSeekSlider();
    }
}

/*
 * Refreshes a LegacyTextDesignOptionToolPanel's visibility toggles; LegacyTextDesignPanelBinding
 * schedules it when the layer list or selected layer changes.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class LegacyTextDesignLayerRunnable extends ThreadUtils.MainThreadRunnable {
    LegacyTextDesignLayerRunnable(LegacyTextDesignOptionToolPanel panel) {
       this.panel = panel;
    }

    final LegacyTextDesignOptionToolPanel panel;

    @Override
    public void run() {
      panel.updateVisibilityToggles();
    }
}

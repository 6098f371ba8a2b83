/*
 * Posts LegacyTextDesignPanelBinding.menuChangedCall for a LegacyTextDesignOptionToolPanel, so the
 * panel's option list visibility is updated from UiStateMenu through StateChanges.postCall.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class LegacyTextDesignToolStackRunnable extends ThreadUtils.MainThreadRunnable {
    LegacyTextDesignToolStackRunnable(StateChanges changes, LegacyTextDesignOptionToolPanel panel) {
       this.changes = changes;
       this.panel = panel;
    }

    final StateChanges changes;
    final LegacyTextDesignOptionToolPanel panel;

    @Override
    public void run() {
      // Passes 30, as the binding's own postCall calls do.
      changes.postCall(30, panel, LegacyTextDesignPanelBinding.menuChangedCall);
    }
}

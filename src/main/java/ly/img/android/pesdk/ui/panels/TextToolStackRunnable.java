/*
 * Posts TextPanelBinding.menuChangedCall for a TextOptionToolPanel through StateChanges.postCall,
 * so the panel's visibility is updated from UiStateMenu; TextPanelBinding schedules it on tool
 * stack changes.
 */
package ly.img.android.pesdk.ui.panels;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class TextToolStackRunnable extends ThreadUtils.MainThreadRunnable {
    TextToolStackRunnable(StateChanges changes, TextOptionToolPanel panel) {
       this.changes = changes;
       this.panel = panel;
    }

    final StateChanges changes;
    final TextOptionToolPanel panel;

    @Override
    public void run() {
      changes.postCall(30, panel, TextPanelBinding.menuChangedCall);
    }
}

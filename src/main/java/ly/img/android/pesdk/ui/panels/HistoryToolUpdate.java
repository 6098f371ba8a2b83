/*
 * Task that calls onUndoRedo on the held panel; StickerOptionCalls queues it alongside
 * HistoryStateUpdate for UNDO and REDO events.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class HistoryToolUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    HistoryToolUpdate(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onUndoRedo();
    }
}

/*
 * Task that, when run, tells the held sticker panel its background was removed; StickerOptionCalls
 * queues it for the REMOVE_BACKGROUND event.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class BackgroundRemovalRemove extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    BackgroundRemovalRemove(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onBackgroundRemoved();
    }
}

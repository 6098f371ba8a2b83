/*
 * Task that calls onStickerConfigChanged on the held panel when run; StickerOptionCalls queues it
 * for the sticker CONFIG event.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class ConfigUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    ConfigUpdate(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onStickerConfigChanged();
    }
}

/*
 * Task that calls onStickerColorChanged on the held panel when run, queued for either the
 * COLORIZE_COLOR or the SOLID_COLOR event.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class ColorizeUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    ColorizeUpdate(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onStickerColorChanged();
    }
}

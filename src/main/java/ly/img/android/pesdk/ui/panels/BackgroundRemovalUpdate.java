/*
 * Task that, when run, calls onBgRemovalSupportChanged on the held panel; it is queued for both
 * the BG_REMOVAL_SUPPORTED and BG_REMOVAL_UNSUPPORTED events.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class BackgroundRemovalUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    BackgroundRemovalUpdate(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onBgRemovalSupportChanged();
    }
}

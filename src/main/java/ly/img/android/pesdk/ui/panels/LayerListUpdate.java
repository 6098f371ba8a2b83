/*
 * Task that calls onLayerListChanged on the held panel when run, queued for the LAYER_LIST or
 * SELECTED_LAYER event.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class LayerListUpdate extends ThreadUtils.ThreadTask {
    final StickerOptionToolPanel panel;

    LayerListUpdate(StickerOptionToolPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.onLayerListChanged();
    }
}

/*
 * MainThreadTask that invalidates one LayerCanvasView, posted by applyState for
 * UI_OVERLAY_INVALID.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.pesdk.utils.ThreadUtils;

class InvalidateViewTask extends ThreadUtils.MainThreadTask {
    final LayerCanvasView view;

    InvalidateViewTask(LayerCanvasView view) {
        this.view = view;
    }

    public void run() {
        view.invalidate();
    }
}

/*
 * Task posted by applyState for PREVIEW_IS_READY; running it calls invalidateCanvas on the view it
 * holds.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.pesdk.utils.ThreadUtils;

class PreviewReadyTask extends ThreadUtils.MainThreadTask {
    final LayerCanvasView view;

    PreviewReadyTask(LayerCanvasView view) {
        this.view = view;
    }

    public void run() {
        view.invalidateCanvas();
    }
}

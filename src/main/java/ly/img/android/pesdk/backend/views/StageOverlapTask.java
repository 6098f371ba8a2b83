/*
 * Task posted by applyState for STAGE_OVERLAP; running it calls ensureMinimumZoom on the view it
 * holds.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.pesdk.utils.ThreadUtils;

class StageOverlapTask extends ThreadUtils.MainThreadTask {
    final LayerCanvasView view;

    StageOverlapTask(LayerCanvasView view) {
        this.view = view;
    }

    public void run() {
        view.ensureMinimumZoom();
    }
}

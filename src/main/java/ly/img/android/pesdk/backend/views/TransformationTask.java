/*
 * Task posted by applyState for the TRANSFORMATION event. It stores the change set rather than the
 * EditorShowState, so the model is fetched from changes only when run executes.
 */
package ly.img.android.pesdk.backend.views;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class TransformationTask extends ThreadUtils.MainThreadTask {
    final LayerCanvasView view;
    final StateChanges changes;

    TransformationTask(LayerCanvasView view, StateChanges changes) {
        this.view = view;
        this.changes = changes;
    }

    public void run() {
        view.syncUiTransformation(changes.getStateModel(EditorShowState.class));
    }
}

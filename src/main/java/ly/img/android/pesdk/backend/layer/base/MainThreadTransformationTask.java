/*
 * Holds a layer and the StateChanges it was scheduled for; when it runs, it passes the
 * EditorShowState read from those changes to the layer's onWorldTransformationChanged.
 */
package ly.img.android.pesdk.backend.layer.base;

import events.StateChanges;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class MainThreadTransformationTask extends ThreadUtils.ThreadTask {
    final GlLayerBase layer;
    final StateChanges changes;

    MainThreadTransformationTask(GlLayerBase glLayerBase, StateChanges stateChanges) {
        this.layer = glLayerBase;
        this.changes = stateChanges;
    }

    @Override
    public void run() {
        this.layer.onWorldTransformationChanged(this.changes.getStateModel(EditorShowState.class));
    }
}

/*
 * Holds a LayerConstants target and its StateChanges so onWorldTransformationChanged can run
 * later. The EditorShowState model is read from changes when run executes, not when the task is
 * created.
 */
package ly.img.android.pesdk.backend.layer;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class FlipTransformTask extends ThreadUtils.MainThreadTask {
	final LayerConstants layerConstants;
	final StateChanges changes;

	FlipTransformTask(LayerConstants layerConstants, StateChanges changes) {
		this.layerConstants = layerConstants;
		this.changes = changes;
	}

	@Override
	public void run() {
		layerConstants.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}
}

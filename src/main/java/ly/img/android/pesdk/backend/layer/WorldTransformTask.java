package ly.img.android.pesdk.backend.layer;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Holds a BrushLayer and its StateChanges so onWorldTransformationChanged can run later. The
 * EditorShowState model is looked up from changes only when run executes.
 */
class WorldTransformTask extends ThreadUtils.MainThreadTask {
	final BrushLayer brushLayer;
	final StateChanges changes;

	WorldTransformTask(BrushLayer brushLayer, StateChanges changes) {
		this.brushLayer = brushLayer;
        this.changes = changes;
	}

	@Override
	public void run() {
		brushLayer.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}
}

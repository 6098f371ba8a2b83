/*
 * Holds a TextDesignLayer and its StateChanges so onWorldTransformationChanged can run later. The
 * EditorShowState model is looked up from changes when run executes, not when the task is built.
 */
package ly.img.android.pesdk.backend.layer;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

class FlipTask extends ThreadUtils.MainThreadTask {
	final TextDesignLayer textDesignLayer;
	final StateChanges changes;

	FlipTask(TextDesignLayer textDesignLayer, StateChanges changes) {
		this.textDesignLayer = textDesignLayer;
		this.changes = changes;
	}

	@Override
	public void run() {
		textDesignLayer.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}
}

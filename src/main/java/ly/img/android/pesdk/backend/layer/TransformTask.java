package ly.img.android.pesdk.backend.layer;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Holds an ImageStickerLayer and its StateChanges so onWorldTransformationChanged can run later.
 * The EditorShowState model is read from changes when run executes, not when the task is built.
 */
class TransformTask extends ThreadUtils.MainThreadTask {
	final ImageStickerLayer imageStickerLayer;
	final StateChanges changes;

	TransformTask(ImageStickerLayer imageStickerLayer, StateChanges changes) {
		this.imageStickerLayer = imageStickerLayer;
		this.changes = changes;
	}

	@Override
	public void run() {
		imageStickerLayer.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}
}

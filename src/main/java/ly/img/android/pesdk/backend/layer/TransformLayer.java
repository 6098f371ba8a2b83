/*
 * Dispatches the transformation event to an ImageStickerLayer by passing the EditorShowState model
 * to onWorldTransformationChanged. The event exists only in the main-thread table, so initLayer
 * does not call inline but wraps the update in a TransformTask for ThreadUtils.runOnMainThread.
 * All tables are static and shared.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformLayer implements CallRegistry {
	private static final TreeMap synchronyCalls = new TreeMap();
	/**
	 * All three tables are created at declaration, before the static block fills the main-thread
	 * table. The synchrony and worker tables stay empty.
	 */
	private static final TreeMap mainThreadCalls = new TreeMap();
	private static final TreeMap workerThreadCalls = new TreeMap();
	private static CallHandler initCall;

	public TransformLayer() {
	}

	private static void notifyWorldTransformationChanged(StateChanges changes, Object target, boolean force) {
		((ImageStickerLayer)target).onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}

	/**
	 * Does nothing unless EditorShowState.TRANSFORMATION is flagged. A non-ImageStickerLayer
	 * target throws ClassCastException even when nothing is flagged.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		ImageStickerLayer layer = (ImageStickerLayer)target;
		if(changes.hasChanged("EditorShowState.TRANSFORMATION")) {
			ThreadUtils.runOnMainThread(new TransformTask(layer, changes));
		}

	}

	@Override
	public CallHandler getInitCall() {
		return initCall;
	}

	@Override
	public Map getMainThreadCalls() {
		return mainThreadCalls;
	}

	@Override
	public Map getSynchronyCalls() {
		return synchronyCalls;
	}

	@Override
	public Map getWorkerThreadCalls() {
		return workerThreadCalls;
	}

	static {
		mainThreadCalls.put("EditorShowState.TRANSFORMATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				TransformLayer.notifyWorldTransformationChanged(changes, target, force);
			}
		});
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				TransformLayer.initLayer(changes, target, force);
			}
		};
	}
}

/*
 * Dispatches the image-rect event to a ColorPipetteLayer by passing the EditorShowState model to
 * centerPipetteOn. The event exists only in the synchrony table. initLayer calls centerPipetteOn
 * inline without a task, which matches the event's table.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class ImageRectLayer implements CallRegistry {
	private static final TreeMap synchronyCalls = new TreeMap();
	private static final TreeMap mainThreadCalls;
	private static final TreeMap workerThreadCalls;
	private static CallHandler initCall;

	public ImageRectLayer() {
	}

	private static void notifyImageRectChanged(StateChanges changes, Object target, boolean force) {
		((ColorPipetteLayer)target).centerPipetteOn(changes.getStateModel(EditorShowState.class));
	}

	/**
	 * Does nothing unless EditorShowState.IMAGE_RECT is flagged in changes.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		ColorPipetteLayer layer = (ColorPipetteLayer)target;
		if(changes.hasChanged("EditorShowState.IMAGE_RECT")) {
			layer.centerPipetteOn(changes.getStateModel(EditorShowState.class));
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
		synchronyCalls.put("EditorShowState.IMAGE_RECT", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				ImageRectLayer.notifyImageRectChanged(changes, target, force);
			}
		});
		// Created empty so that getMainThreadCalls and getWorkerThreadCalls return an empty map,
		// not null.
		mainThreadCalls = new TreeMap();
		workerThreadCalls = new TreeMap();
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				ImageRectLayer.initLayer(changes, target, force);
			}
		};
	}
}

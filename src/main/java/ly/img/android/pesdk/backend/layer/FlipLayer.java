/*
 * Dispatches state-change events to a TextDesignLayer. The horizontal-flip event is in the
 * synchrony table and passes TransformSettings to syncFlipState. The transformation event is in
 * the main-thread table and passes EditorShowState to onWorldTransformationChanged. initLayer
 * keeps that split: it wraps the transformation update in a FlipTask and syncs flip state inline.
 * All tables are static and shared by every instance.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FlipLayer implements CallRegistry {
	private static final TreeMap synchronyCalls = new TreeMap();
	private static final TreeMap mainThreadCalls;
	private static final TreeMap workerThreadCalls;
	private static CallHandler initCall;

	public FlipLayer() {
	}

	/**
	 * Needs a TextDesignLayer target; any other type makes the cast throw ClassCastException.
	 */
	private static void notifyHorizontalFlipChanged(StateChanges changes, Object target, boolean force) {
		((TextDesignLayer)target).syncFlipState(changes.getStateModel(TransformSettings.class));
	}

	private static void notifyWorldTransformationChanged(StateChanges changes, Object target, boolean force) {
		((TextDesignLayer)target).onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}

	/**
	 * The FlipTask is handed over before the inline flip sync, but ThreadUtils.runOnMainThread
	 * decides when the task runs. When both keys changed, this code therefore does not fix the
	 * order of onWorldTransformationChanged and syncFlipState.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		TextDesignLayer layer = (TextDesignLayer)target;
		if(changes.hasChanged("EditorShowState.TRANSFORMATION")) {
			ThreadUtils.runOnMainThread(new FlipTask(layer, changes));
		}

		if(changes.hasChanged("TransformSettings.HORIZONTAL_FLIP")) {
			layer.syncFlipState(changes.getStateModel(TransformSettings.class));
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
		synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				FlipLayer.notifyHorizontalFlipChanged(changes, target, force);
			}
		});
		mainThreadCalls = new TreeMap();
		mainThreadCalls.put("EditorShowState.TRANSFORMATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				FlipLayer.notifyWorldTransformationChanged(changes, target, force);
			}
		});
		workerThreadCalls = new TreeMap();
		// Kept outside all three tables and reached only through getInitCall.
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				FlipLayer.initLayer(changes, target, force);
			}
		};
	}
}

/*
 * Dispatches state-change events to a LayerConstants target. The horizontal-flip event is in the
 * synchrony table and passes TransformSettings to syncTransformSettings. The transformation event
 * is in the main-thread table and passes EditorShowState to onWorldTransformationChanged.
 * initLayer mirrors the split: it posts a FlipTransformTask for the transformation and calls
 * syncTransformSettings inline. The handler tables are static and shared by every instance.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FlipTransformLayer implements CallRegistry {
	private static final TreeMap synchronyCalls = new TreeMap();
	private static final TreeMap mainThreadCalls;
	private static final TreeMap workerThreadCalls;
	private static CallHandler initCall;

	public FlipTransformLayer() {
	}

	/**
	 * Needs a LayerConstants target; any other type makes the cast throw ClassCastException.
	 */
	private static void notifyHorizontalFlipChanged(StateChanges changes, Object target, boolean force) {
		((LayerConstants)target).syncTransformSettings(changes.getStateModel(TransformSettings.class));
	}

	private static void notifyWorldTransformationChanged(StateChanges changes, Object target, boolean force) {
		((LayerConstants)target).onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}

	/**
	 * For example, when only HORIZONTAL_FLIP is flagged, no task is created and
	 * syncTransformSettings runs at once. When both keys are flagged, the task's timing is left to
	 * ThreadUtils.runOnMainThread.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		LayerConstants layer = (LayerConstants)target;
		if(changes.hasChanged("EditorShowState.TRANSFORMATION")) {
			ThreadUtils.runOnMainThread(new FlipTransformTask(layer, changes));
		}

		if(changes.hasChanged("TransformSettings.HORIZONTAL_FLIP")) {
			layer.syncTransformSettings(changes.getStateModel(TransformSettings.class));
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
				FlipTransformLayer.notifyHorizontalFlipChanged(changes, target, force);
			}
		});
		mainThreadCalls = new TreeMap();
		mainThreadCalls.put("EditorShowState.TRANSFORMATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				FlipTransformLayer.notifyWorldTransformationChanged(changes, target, force);
			}
		});
		workerThreadCalls = new TreeMap();
		// Kept outside all three tables and reached only through getInitCall.
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				FlipTransformLayer.initLayer(changes, target, force);
			}
		};
	}
}

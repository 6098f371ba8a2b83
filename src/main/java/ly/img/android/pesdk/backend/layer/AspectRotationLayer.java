/*
 * Dispatches state-change events to a CropLayer through static tables that map event names to
 * CallHandlers, each of which casts the target and calls one CropLayer method. The transformation
 * event sits in the synchrony table, and the aspect and rotation events sit in the main-thread
 * table. initLayer follows the same split: it calls updateWorldTransformation inline and wraps
 * refreshCrop and invalidateCropLayer in AspectTask and RotationTask for
 * ThreadUtils.runOnMainThread. The tables are static, so every instance returns the same shared
 * maps.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AspectRotationLayer implements CallRegistry {
	/**
	 * Its initializer comes earlier in the text than the static block, so the map exists before
	 * the block's put calls run. TreeMap orders keys by String comparison, not by insertion order.
	 */
	private static final TreeMap synchronyCalls = new TreeMap();
	private static final TreeMap mainThreadCalls;
	private static final TreeMap workerThreadCalls;
	private static CallHandler initCall;

	public AspectRotationLayer() {
	}

	/**
	 * Each handler here needs a CropLayer target; any other type makes the cast throw
	 * ClassCastException.
	 */
	private static void notifyWorldTransformationChanged(StateChanges changes, Object target, boolean force) {
		((CropLayer)target).updateWorldTransformation(changes.getStateModel(EditorShowState.class));
	}

	private static void notifyAspectChanged(StateChanges changes, Object target, boolean force) {
		((CropLayer)target).refreshCrop();
	}

	private static void notifyRotationChanged(StateChanges changes, Object target, boolean force) {
		((CropLayer)target).invalidateCropLayer();
	}

	/**
	 * Acts only on events flagged in changes. For example, a set with TRANSFORMATION and ASPECT
	 * updates the world transformation at once and leaves refreshCrop to AspectTask, and a set
	 * with none of the three keys does nothing.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		CropLayer layer = (CropLayer)target;
		if(changes.hasChanged("EditorShowState.TRANSFORMATION")) {
			layer.updateWorldTransformation(changes.getStateModel(EditorShowState.class));
		}

		if(changes.hasChanged("TransformSettings.ASPECT")) {
			ThreadUtils.runOnMainThread(new AspectTask(layer));
		}

		if(changes.hasChanged("TransformSettings.ROTATION")) {
			ThreadUtils.runOnMainThread(new RotationTask(layer));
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
		synchronyCalls.put("EditorShowState.TRANSFORMATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				AspectRotationLayer.notifyWorldTransformationChanged(changes, target, force);
			}
		});
		mainThreadCalls = new TreeMap();
		mainThreadCalls.put("TransformSettings.ASPECT", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				AspectRotationLayer.notifyAspectChanged(changes, target, force);
			}
		});
		mainThreadCalls.put("TransformSettings.ROTATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				AspectRotationLayer.notifyRotationChanged(changes, target, force);
			}
		});
		workerThreadCalls = new TreeMap();
		// Kept outside all three tables and reached only through getInitCall.
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				AspectRotationLayer.initLayer(changes, target, force);
			}
		};
	}
}

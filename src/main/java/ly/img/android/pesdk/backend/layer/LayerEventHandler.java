/*
 * Dispatches three state-change events to a BrushLayer. The canceled-layer and source-info events
 * sit in the synchrony table and call refreshPainting and markDirty. The transformation event sits
 * in the main-thread table and passes EditorShowState to onWorldTransformationChanged. initLayer
 * mirrors this: it posts a WorldTransformTask for the transformation and calls the other two
 * methods inline. The handler tables are static and shared by every instance.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerEventHandler implements CallRegistry {
	/**
	 * Unlike the sibling registries, this map is created inside the static block, which must
	 * assign it before the put calls that follow.
	 */
	private static final TreeMap synchronyCalls;
	private static final TreeMap mainThreadCalls;
	private static final TreeMap workerThreadCalls;
	private static CallHandler initCall;

	public LayerEventHandler() {
	}

	/**
	 * Needs a BrushLayer target; any other type makes the cast throw ClassCastException.
	 */
	private static void notifyLayerCanceled(StateChanges changes, Object target, boolean force) {
		((BrushLayer)target).refreshPainting();
	}

	private static void notifySourceInfoLoaded(StateChanges changes, Object target, boolean force) {
		((BrushLayer)target).markDirty();
	}

	private static void notifyWorldTransformationChanged(StateChanges changes, Object target, boolean force) {
		((BrushLayer)target).onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
	}

	/**
	 * For example, if changes flags TRANSFORMATION and SOURCE_INFO, a WorldTransformTask is
	 * posted, refreshPainting is skipped and markDirty runs at once.
	 */
	private static void initLayer(StateChanges changes, Object target, boolean force) {
		BrushLayer layer = (BrushLayer)target;
		if(changes.hasChanged("EditorShowState.TRANSFORMATION")) {
			ThreadUtils.runOnMainThread(new WorldTransformTask(layer, changes));
		}

		if(changes.hasChanged("EditorShowState.CANCELED_LAYER_EVENT")) {
			layer.refreshPainting();
		}

		if(changes.hasChanged("LoadState.SOURCE_INFO")) {
			layer.markDirty();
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
		synchronyCalls = new TreeMap();
		synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				LayerEventHandler.notifyLayerCanceled(changes, target, force);
			}
		});
		synchronyCalls.put("LoadState.SOURCE_INFO", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				LayerEventHandler.notifySourceInfoLoaded(changes, target, force);
			}
		});
		mainThreadCalls = new TreeMap();
		mainThreadCalls.put("EditorShowState.TRANSFORMATION", new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				LayerEventHandler.notifyWorldTransformationChanged(changes, target, force);
			}
		});
		workerThreadCalls = new TreeMap();
		// Kept outside all three tables and reached only through getInitCall.
		initCall = new CallHandler() {
			public void call(StateChanges changes, Object target, boolean force) {
				LayerEventHandler.initLayer(changes, target, force);
			}
		};
	}
}

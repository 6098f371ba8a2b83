/*
 * Routes state-change keys to a FocusLayer. The show-state transformation key is handled in
 * synchronyCalls by passing the EditorShowState model to updateWorldTransformation, while the four
 * FocusSettings keys sit in mainThreadCalls and call showFocus, invalidateFocus or
 * restartFocusAnimation. The init handler covers the same keys from a StateChanges batch: it
 * applies the transformation inline and posts the focus reactions as small task objects through
 * ThreadUtils.runOnMainThread. workerThreadCalls is created empty and never filled.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FocusCallTable implements CallRegistry {

  private static final TreeMap synchronyCalls = new TreeMap<String, CallRegistry.CallHandler>();
  private static final TreeMap mainThreadCalls;
  private static final TreeMap workerThreadCalls;

  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        FocusCallTable.applyTransformChange(changes, receiver, needUiThread);
    });
    mainThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();
    // GRADIENT_RADIUS and POSITION both end in showFocus, which lets the init handler post a
    // single FocusRadiusTask for either key.
    mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        FocusCallTable.callGradientRadius(changes, receiver, needUiThread);
    });
    mainThreadCalls.put("FocusSettings.INTENSITY", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        FocusCallTable.callIntensity(changes, receiver, needUiThread);
    });
    mainThreadCalls.put("FocusSettings.MODE", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        FocusCallTable.callMode(changes, receiver, needUiThread);
    });
    mainThreadCalls.put("FocusSettings.POSITION", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        FocusCallTable.callPosition(changes, receiver, needUiThread);
    });
    workerThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();
  }

  private static CallRegistry.CallHandler initCall = (changes, receiver, needUiThread) -> {
      FocusCallTable.initFocusLayer(changes, receiver, needUiThread);
  };

  private static void applyTransformChange(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    // The receiver must be a FocusLayer; any other object makes this cast throw
    // ClassCastException, as in every handler here.
    final FocusLayer root = (FocusLayer) receiver;
    root.updateWorldTransformation(changes.getStateModel(EditorShowState.class));
  }

  private static void callGradientRadius(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final FocusLayer root = (FocusLayer) receiver;
    root.showFocus();
  }

  private static void callIntensity(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final FocusLayer root = (FocusLayer) receiver;
    root.invalidateFocus();
  }

  private static void callMode(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final FocusLayer root = (FocusLayer) receiver;
    root.restartFocusAnimation();
  }

  private static void callPosition(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final FocusLayer root = (FocusLayer) receiver;
    root.showFocus();
  }

  private static void initFocusLayer(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final FocusLayer root = (FocusLayer) receiver;
    // The transformation is applied directly on the calling thread, unlike the focus settings
    // below, matching its place in synchronyCalls rather than mainThreadCalls.
    if (changes.hasChanged("EditorShowState.TRANSFORMATION")) {
      root.updateWorldTransformation(changes.getStateModel(EditorShowState.class));
    }
    if (changes.hasChanged("FocusSettings.MODE")) {
      // Each task calls the same FocusLayer method as the matching mainThreadCalls handler, so the
      // init path and the per-key path end in the same update.
      ThreadUtils.runOnMainThread(new FocusModeTask(root));
    }
    if (changes.hasChanged("FocusSettings.GRADIENT_RADIUS") || changes.hasChanged("FocusSettings.POSITION")) {
      // One task covers both keys: if radius and position changed together, showFocus is queued
      // once, not twice.
      ThreadUtils.runOnMainThread(new FocusRadiusTask(root));
    }
    if (changes.hasChanged("FocusSettings.INTENSITY")) {
      ThreadUtils.runOnMainThread(new FocusIntensityTask(root));
    }
  }

  public CallRegistry.CallHandler getInitCall() {
    return initCall;
  }

  public Map getMainThreadCalls() {
    return mainThreadCalls;
  }

  public Map getSynchronyCalls() {
    return synchronyCalls;
  }

  public Map getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}

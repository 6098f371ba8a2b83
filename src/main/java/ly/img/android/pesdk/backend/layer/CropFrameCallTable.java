/*
 * Maps editor state-change keys to reactions on a CropFrameLayer. Each key in synchronyCalls has a
 * handler that casts the receiver to CropFrameLayer and calls updateDrawing, updateFrame, or both.
 * The init handler checks a StateChanges batch against the same seven keys and runs each of those
 * two updates at most once. The main-thread and worker-thread maps are created empty and nothing
 * fills them, so only the synchrony map and the init handler carry work. All maps and the init
 * handler are static, so every instance returns the same objects.
 */
package ly.img.android.pesdk.backend.layer;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class CropFrameCallTable implements CallRegistry {

  /**
   * Keyed by the state-change name, and TreeMap keeps the keys in string order. Each lambda only
   * forwards its three arguments to a private static method below.
   */
  private static final TreeMap synchronyCalls = new TreeMap<String, CallRegistry.CallHandler>();
  private static final TreeMap mainThreadCalls;
  private static final TreeMap workerThreadCalls;

  static {
    synchronyCalls.put("EditorSaveState.EXPORT_DONE", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callExportDone(changes, receiver, needUiThread);
    });
    synchronyCalls.put("FrameSettings.FRAME_CONFIG", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callFrameConfig(changes, receiver, needUiThread);
    });
    synchronyCalls.put("FrameSettings.FRAME_OPACITY", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callFrameOpacity(changes, receiver, needUiThread);
    });
    synchronyCalls.put("FrameSettings.FRAME_SCALE", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callFrameScale(changes, receiver, needUiThread);
    });
    synchronyCalls.put("TransformSettings.ASPECT", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callAspect(changes, receiver, needUiThread);
    });
    synchronyCalls.put("TransformSettings.CROP_RECT", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callCropRect(changes, receiver, needUiThread);
    });
    synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", (CallRegistry.CallHandler) (changes, receiver, needUiThread) -> {
        CropFrameCallTable.callCropRectTranslate(changes, receiver, needUiThread);
    });
    // Both maps stay empty because the static block puts entries only into synchronyCalls.
    mainThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();
    workerThreadCalls = new TreeMap<String, CallRegistry.CallHandler>();
  }

  /**
   * Shared by all instances; the receiver passed to it must be a CropFrameLayer, or the cast in
   * initCropFrameLayer throws ClassCastException.
   */
  private static CallRegistry.CallHandler initCall = (changes, receiver, needUiThread) -> {
      CropFrameCallTable.initCropFrameLayer(changes, receiver, needUiThread);
  };

  private static void callExportDone(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateFrame();
  }

  private static void callFrameConfig(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateFrame();
  }

  private static void callFrameOpacity(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateDrawing();
  }

  private static void callFrameScale(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateFrame();
  }

  private static void callAspect(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateDrawing();
  }

  private static void callCropRect(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    // A crop rect change is the only key that needs both updates: drawing first, then frame, the
    // same order initCropFrameLayer uses when CROP_RECT is among the changes.
    root.updateDrawing();
    root.updateFrame();
  }

  private static void callCropRectTranslate(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    root.updateDrawing();
  }

  private static void initCropFrameLayer(final StateChanges changes, final Object receiver,
    final boolean needUiThread) {
    final CropFrameLayer root = (CropFrameLayer) receiver;
    // The keys here are exactly those whose handlers call updateDrawing, so a batch holding, say,
    // ASPECT and CROP_RECT_TRANSLATE triggers one updateDrawing instead of two; a key added to
    // synchronyCalls needs a matching entry in one of these conditions.
    if (changes.hasChanged("TransformSettings.ASPECT") || changes.hasChanged("TransformSettings.CROP_RECT") || changes.hasChanged("TransformSettings.CROP_RECT_TRANSLATE") || changes.hasChanged("FrameSettings.FRAME_OPACITY")) {
      root.updateDrawing();
    }
    // Mirrors the handlers that call updateFrame; CROP_RECT appears in both tests, so a batch with
    // only CROP_RECT gets updateDrawing then updateFrame, as callCropRect does.
    if (changes.hasChanged("FrameSettings.FRAME_SCALE") || changes.hasChanged("FrameSettings.FRAME_CONFIG") || changes.hasChanged("TransformSettings.CROP_RECT") || changes.hasChanged("EditorSaveState.EXPORT_DONE")) {
      root.updateFrame();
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

/*
 * Registers how a RoxCropMaskOperation reacts to state events. The synchrony map holds two
 * handlers, keyed by ProgressState.EXPORT_START and TransformSettings.ASPECT, and both simply flag
 * the operation dirty. The worker-thread and main-thread maps stay empty. The init handler covers
 * the same two events in a single check, so a change set carrying either or both flags the
 * operation once.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class CropMaskOperationCalls implements CallRegistry {
   private static final TreeMap synchronyCalls = new TreeMap();
   private static final TreeMap workerThreadCalls;
   private static final TreeMap mainThreadCalls;
   private static CallRegistry.CallHandler initCall;

   public Map getSynchronyCalls() {
      return synchronyCalls;
   }

   public Map getWorkerThreadCalls() {
      return workerThreadCalls;
   }

   public Map getMainThreadCalls() {
      return mainThreadCalls;
   }

   public CallRegistry.CallHandler getInitCall() {
      return initCall;
   }

   /**
    * The cast throws ClassCastException if the registry is bound to anything other than a
    * RoxCropMaskOperation; the changes and isInit arguments are ignored.
    */
   private static void markExportDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxCropMaskOperation)target).flagAsDirty();
   }

   private static void markAspectDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxCropMaskOperation)target).flagAsDirty();
   }

   private static void updateCropMask(StateChanges changes, Object target, boolean isInit) {
      RoxCropMaskOperation operation = (RoxCropMaskOperation)target;
      if (changes.hasEvent("TransformSettings.ASPECT") || changes.hasEvent("ProgressState.EXPORT_START")) {
         operation.flagAsDirty();
      }

   }

   static {
      synchronyCalls.put("ProgressState.EXPORT_START", (CallHandler) (changes, target, isInit) -> CropMaskOperationCalls.markExportDirty(changes, target, isInit));
      synchronyCalls.put("TransformSettings.ASPECT", (CallHandler) (changes, target, isInit) -> CropMaskOperationCalls.markAspectDirty(changes, target, isInit));
      workerThreadCalls = new TreeMap();
      mainThreadCalls = new TreeMap();
      initCall = (CallHandler) (changes, target, isInit) -> CropMaskOperationCalls.updateCropMask(changes, target, isInit);
   }
}

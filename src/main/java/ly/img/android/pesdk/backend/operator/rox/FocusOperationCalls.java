/*
 * Registers how a RoxFocusOperation reacts to focus settings events. Four synchrony handlers,
 * keyed by gradient radius, intensity, mode and position, each call flagAsDirty on the target
 * regardless of the change set or the isInit flag. The worker-thread and main-thread maps are
 * created empty. The init handler folds the four keys into one test and dirties the operation when
 * at least one of them is present.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class FocusOperationCalls implements CallRegistry {
   /**
    * A TreeMap keeps its String keys in natural sorted order, so iterating it follows the names
    * alphabetically rather than the order of the put calls below.
    */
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

   private static void markGradientRadiusDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFocusOperation)target).flagAsDirty();
   }

   private static void markFocusIntensityDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFocusOperation)target).flagAsDirty();
   }

   private static void markFocusModeDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFocusOperation)target).flagAsDirty();
   }

   private static void markFocusPositionDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFocusOperation)target).flagAsDirty();
   }

   private static void updateFocus(StateChanges changes, Object target, boolean isInit) {
      RoxFocusOperation operation = (RoxFocusOperation)target;
      // These tests run in a different order from the put calls, but the outcome is the same. Any
      // single match flags the operation, and the remaining tests are skipped by short-circuiting.
      if (changes.hasEvent("FocusSettings.GRADIENT_RADIUS") || changes.hasEvent("FocusSettings.INTENSITY") || changes.hasEvent("FocusSettings.POSITION") || changes.hasEvent("FocusSettings.MODE")) {
         operation.flagAsDirty();
      }

   }

   static {
      synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", (CallHandler) (changes, target, isInit) -> FocusOperationCalls.markGradientRadiusDirty(changes, target, isInit));
      synchronyCalls.put("FocusSettings.INTENSITY", (CallHandler) (changes, target, isInit) -> FocusOperationCalls.markFocusIntensityDirty(changes, target, isInit));
      synchronyCalls.put("FocusSettings.MODE", (CallHandler) (changes, target, isInit) -> FocusOperationCalls.markFocusModeDirty(changes, target, isInit));
      synchronyCalls.put("FocusSettings.POSITION", (CallHandler) (changes, target, isInit) -> FocusOperationCalls.markFocusPositionDirty(changes, target, isInit));
      workerThreadCalls = new TreeMap();
      mainThreadCalls = new TreeMap();
      initCall = (CallHandler) (changes, target, isInit) -> FocusOperationCalls.updateFocus(changes, target, isInit);
   }
}

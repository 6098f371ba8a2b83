/*
 * Registers how a RoxClarityOperation reacts to state events. The synchrony map holds one handler,
 * keyed by ColorAdjustmentSettings.CLARITY, and the worker-thread and main-thread maps are left
 * empty. Both this handler and the init handler end in flagAsDirty. The keyed handler calls it
 * unconditionally, while the init handler first checks the change set for that same event name.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class ClarityOperationCalls implements CallRegistry {
   /**
    * Initialized at its declaration, which runs before the static block below, so the put there
    * finds an existing map.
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

   private static void markClarityDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxClarityOperation)target).flagAsDirty();
   }

   private static void updateClarity(StateChanges changes, Object target, boolean isInit) {
      RoxClarityOperation operation = (RoxClarityOperation)target;
      if (changes.hasEvent("ColorAdjustmentSettings.CLARITY")) {
         operation.flagAsDirty();
      }

   }

   static {
      synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (CallHandler) (changes, target, isInit) -> ClarityOperationCalls.markClarityDirty(changes, target, isInit));
      workerThreadCalls = new TreeMap();
      mainThreadCalls = new TreeMap();
      initCall = (CallHandler) (changes, target, isInit) -> ClarityOperationCalls.updateClarity(changes, target, isInit);
   }
}

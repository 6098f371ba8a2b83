/*
 * Registers how a RoxFilterOperation reacts to filter settings events. Handlers keyed by
 * FilterSettings.FILTER and FilterSettings.INTENSITY each flag the operation dirty without
 * inspecting the change set, and there are no worker-thread or main-thread handlers. The init
 * handler instead tests the change set for either of those two names, so it reaches the same
 * flagAsDirty only when a relevant event is present.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class FilterOperationCalls implements CallRegistry {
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

   private static void markFilterDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFilterOperation)target).flagAsDirty();
   }

   private static void markIntensityDirty(StateChanges changes, Object target, boolean isInit) {
      ((RoxFilterOperation)target).flagAsDirty();
   }

   private static void updateFilter(StateChanges changes, Object target, boolean isInit) {
      RoxFilterOperation operation = (RoxFilterOperation)target;
      // For example, a change set holding only FilterSettings.INTENSITY fails the first test,
      // passes the second and dirties the operation; a change set holding neither leaves it
      // untouched.
      if (changes.hasEvent("FilterSettings.FILTER") || changes.hasEvent("FilterSettings.INTENSITY")) {
         operation.flagAsDirty();
      }

   }

   static {
      synchronyCalls.put("FilterSettings.FILTER", (CallHandler) (changes, target, isInit) -> FilterOperationCalls.markFilterDirty(changes, target, isInit));
      synchronyCalls.put("FilterSettings.INTENSITY", (CallHandler) (changes, target, isInit) -> FilterOperationCalls.markIntensityDirty(changes, target, isInit));
      workerThreadCalls = new TreeMap();
      mainThreadCalls = new TreeMap();
      initCall = (CallHandler) (changes, target, isInit) -> FilterOperationCalls.updateFilter(changes, target, isInit);
   }
}

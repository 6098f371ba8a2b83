/*
 * Routes pipette color changes to a ColorOptionToolPanel. A change keyed ColorPipetteState.COLOR
 * runs on the main thread and calls setPipetteColor. The init call looks at the initial changes
 * and posts a PipetteColorTask to the main thread when that key is among them. The synchronous and
 * worker-thread maps stay empty, and all maps are static, so every instance shares the same
 * entries.
 */
package ly.img.android.pesdk.ui.panels;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This callRegistry is use to execute calls on given states.
 */
public class PipetteCallRegistry implements CallRegistry {

  private static final TreeMap synchronyCalls = new TreeMap();

  private static final TreeMap mainThreadCalls = new TreeMap();
  static {
    mainThreadCalls.put("ColorPipetteState.COLOR", (CallRegistry.CallHandler) (changes, instance, isEvent) ->
      PipetteCallRegistry.applyPipetteColor(changes, (ColorOptionToolPanel) instance, isEvent));
  }

  private static final TreeMap workerThreadCalls = new TreeMap();

  private static CallRegistry.CallHandler initCall = (changes, instance, isEvent) ->
    PipetteCallRegistry.postPipetteUpdate(changes, (ColorOptionToolPanel) instance, isEvent);

  private static void applyPipetteColor(StateChanges changes, ColorOptionToolPanel stateHandler, boolean isEvent) {
    stateHandler.setPipetteColor();
  }

  /**
   * Posts only when the color key is among the changes; otherwise the panel is left untouched.
   */
  private static void postPipetteUpdate(StateChanges changes, ColorOptionToolPanel stateHandler, boolean isEvent) {
    if (changes.contains("ColorPipetteState.COLOR")) {
      ThreadUtils.runOnMainThread(new PipetteColorTask(stateHandler));
    }
  }

  @Override
  public Map getSynchronyCalls() {
    return PipetteCallRegistry.synchronyCalls;
  }

  @Override
  public Map getMainThreadCalls() {
    return PipetteCallRegistry.mainThreadCalls;
  }

  @Override
  public Map getWorkerThreadCalls() {
    return PipetteCallRegistry.workerThreadCalls;
  }

  @Override
  public CallRegistry.CallHandler getInitCall() {
    return PipetteCallRegistry.initCall;
  }
}

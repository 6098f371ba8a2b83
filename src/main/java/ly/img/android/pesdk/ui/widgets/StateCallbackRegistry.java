/*
 * Connects three state-change events to handlers on AudioPlayWindowSliderView through the
 * CallRegistry interface. A change of the selected audio overlay reloads the view's audio source,
 * and a change of the start time or the presentation time invalidates the view; all three are
 * registered as synchronous calls. updateAll serves as the init call and checks the same three
 * events on one StateChanges set. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.widgets;

import events.CallRegistry;
import events.StateChanges;

import java.util.Map;
import java.util.TreeMap;

public class StateCallbackRegistry implements CallRegistry {

  /**
   * A TreeMap orders its keys, so they must be comparable with one another; here all of them are
   * strings.
   */
  private final static TreeMap<Object, CallHandler> synchronyCalls = new TreeMap<>();

  static {
    synchronyCalls.put(
        "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED",
        StateCallbackRegistry::updateAudioOverlaySelection
    );
    synchronyCalls.put(
        "AudioOverlaySettings.START_TIME",
        StateCallbackRegistry::updateStartTime
    );
    synchronyCalls.put(
        "VideoState.PRESENTATION_TIME",
        StateCallbackRegistry::updatePresentationTime
    );
  }

  /**
   * Each handler casts its target, so a target of another type throws ClassCastException.
   */
  private static void updateAudioOverlaySelection(StateChanges change, Object target, boolean isInit) {
    ((AudioPlayWindowSliderView)target).updateAudioSourceFromOverlay();
  }

  private static void updateStartTime(StateChanges change, Object target, boolean isInit) {
    ((AudioPlayWindowSliderView)target).invalidateView();
  }

  private static void updatePresentationTime(StateChanges change, Object target, boolean isInit) {
    ((AudioPlayWindowSliderView)target).invalidateView();
  }

  private static void updateAll(StateChanges stateChanges, Object target, boolean isInit) {
    AudioPlayWindowSliderView sliderView = (AudioPlayWindowSliderView)target;
    // Either time change, or both, leads to a single invalidate.
    if (stateChanges.hasChanged("VideoState.PRESENTATION_TIME") ||
        stateChanges.hasChanged("AudioOverlaySettings.START_TIME")) {
      sliderView.invalidateView();
    }

    if (stateChanges.hasChanged("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")) {
      sliderView.updateAudioSourceFromOverlay();
    }
  }

  private final static TreeMap mainThreadCalls = new TreeMap();

  private final static TreeMap workerThreadCalls = new TreeMap();

  private static CallHandler initCall = StateCallbackRegistry::updateAll;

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
}

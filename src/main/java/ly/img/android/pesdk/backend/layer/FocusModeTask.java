/*
 * Task holding one FocusLayer whose run calls restartFocusAnimation; FocusCallTable's init handler
 * posts it when the mode changed.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusModeTask extends ThreadUtils.ThreadTask {
  final FocusLayer focusLayer;

  FocusModeTask(FocusLayer focusLayer) {
    this.focusLayer = focusLayer;
  }

  @Override
  public void run() {
    focusLayer.restartFocusAnimation();
  }
}

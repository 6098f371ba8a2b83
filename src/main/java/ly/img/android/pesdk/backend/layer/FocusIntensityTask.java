/*
 * Task holding one FocusLayer whose run calls invalidateFocus; FocusCallTable's init handler posts
 * it when intensity changed.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusIntensityTask extends ThreadUtils.ThreadTask {
  final FocusLayer focusLayer;

  FocusIntensityTask(FocusLayer focusLayer) {
    this.focusLayer = focusLayer;
  }

  @Override
  public void run() {
    focusLayer.invalidateFocus();
  }
}

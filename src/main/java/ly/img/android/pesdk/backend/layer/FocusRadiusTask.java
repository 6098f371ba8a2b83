/*
 * Task holding one FocusLayer whose run calls showFocus; FocusCallTable posts it when radius or
 * position changed.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class FocusRadiusTask extends ThreadUtils.ThreadTask {
  final FocusLayer focusLayer;

  FocusRadiusTask(FocusLayer focusLayer) {
    this.focusLayer = focusLayer;
  }

  @Override
  public void run() {
    focusLayer.showFocus();
  }
}

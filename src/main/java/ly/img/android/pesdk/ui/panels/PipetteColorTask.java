/*
 * Main-thread task that applies the pipette color to the ColorOptionToolPanel it was given.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class PipetteColorTask extends ThreadUtils.MainThreadTask {
  final ColorOptionToolPanel panel;

  PipetteColorTask(ColorOptionToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.setPipetteColor();
  }
}

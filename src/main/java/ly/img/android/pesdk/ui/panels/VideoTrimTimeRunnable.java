/*
 * Refreshes a VideoTrimToolPanel's time labels; VideoTrimPanelBinding schedules it on
 * presentation, start or end time changes.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoTrimTimeRunnable extends ThreadUtils.MainThreadRunnable {
    VideoTrimTimeRunnable(VideoTrimToolPanel panel) {
       this.panel = panel;
    }

    final VideoTrimToolPanel panel;

    @Override
    public void run() {
      panel.updateTimeLabels();
    }
}

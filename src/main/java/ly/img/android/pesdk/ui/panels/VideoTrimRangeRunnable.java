/*
 * Calls updateToggleState on a VideoTrimToolPanel; VideoTrimPanelBinding schedules it when video
 * playback starts or stops.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoTrimRangeRunnable extends ThreadUtils.MainThreadRunnable {
    VideoTrimRangeRunnable(VideoTrimToolPanel panel) {
       this.panel = panel;
    }

    final VideoTrimToolPanel panel;

    @Override
    public void run() {
      panel.updateToggleState();
    }
}

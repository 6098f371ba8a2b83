/*
 * Posted by TransformToolCallbacks on init when TransformSettings.HORIZONTAL_FLIP has changed, it
 * refreshes the panel's slider value on the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class HorizontalFlipTask extends ThreadUtils.ThreadTask {
    final TransformToolPanel target;

    HorizontalFlipTask(TransformToolPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.updateSliderValue();
    }
}

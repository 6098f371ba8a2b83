/*
 * Posted by TransformToolCallbacks on init when TransformSettings.ASPECT has changed, it scrolls
 * the panel to its selected item.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class AspectTask extends ThreadUtils.ThreadTask {
    final TransformToolPanel target;

    AspectTask(TransformToolPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.scrollToSelectedItem();
    }
}

/*
 * Posted by MenuToolCallbacks on init when BackgroundRemovalState.IS_SUPPORTED is present, it
 * enables filtering on the menu panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class SupportedTask extends ThreadUtils.ThreadTask {
    final MenuToolPanel target;

    SupportedTask(MenuToolPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.enableFiltering();
    }
}

/*
 * Posted by MenuToolCallbacks on init when BackgroundRemovalState.IS_UNSUPPORTED is present, it
 * disables filtering on the menu panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class UnsupportedTask extends ThreadUtils.ThreadTask {
    final MenuToolPanel target;

    UnsupportedTask(MenuToolPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.disableFiltering();
    }
}

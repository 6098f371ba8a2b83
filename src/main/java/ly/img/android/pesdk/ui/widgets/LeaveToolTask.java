/*
 * Main-thread task that shows the title bar's title animated. TitleBarMenuDispatcher posts it when
 * a tool is left, whether reverted or not.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The <code>MainThreadTask</code>  on TitleBarMenuDispatcher.
 *
 * @see ThreadUtils.MainThreadTask
 * @see TitleBarMenuDispatcher
 */
class LeaveToolTask extends ThreadUtils.MainThreadTask {
    final ImgLyTitleBar context;

    LeaveToolTask(ImgLyTitleBar context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.showTitleAnimated();
    }
}

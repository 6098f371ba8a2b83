/*
 * Main-thread task that shows the title bar's title without animation. TitleBarMenuDispatcher
 * posts it when a tool is entered.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The <code>MainThreadTask</code>  on TitleBarMenuDispatcher.
 *
 * @see ThreadUtils.MainThreadTask
 * @see TitleBarMenuDispatcher
 */
class EnterToolTask extends ThreadUtils.MainThreadTask {
    final ImgLyTitleBar context;

    EnterToolTask(ImgLyTitleBar context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.showTitle();
    }
}

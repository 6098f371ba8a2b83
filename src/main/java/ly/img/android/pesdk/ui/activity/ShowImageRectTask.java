/*
 * Main-thread task that calls showNextMenu on the held EditorActivity after an image rect or leave
 * tool event.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

class ShowImageRectTask extends ThreadUtils.ThreadTask {
    final EditorActivity activity;

    ShowImageRectTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNextMenu();
    }
}

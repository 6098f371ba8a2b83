/*
 * Main-thread task that shows the held EditorActivity's error alert for a broken or unsupported
 * source.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

class SourceErrorTask extends ThreadUtils.ThreadTask {
    final EditorActivity activity;

    SourceErrorTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showErrorAlert();
    }
}

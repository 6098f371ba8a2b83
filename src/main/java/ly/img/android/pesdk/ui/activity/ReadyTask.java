/*
 * Main-thread task that runs the held EditorActivity's video length check once loading is ready.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

class ReadyTask extends ThreadUtils.ThreadTask {
    final EditorActivity activity;

    ReadyTask(EditorActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkVideoLength();
    }
}

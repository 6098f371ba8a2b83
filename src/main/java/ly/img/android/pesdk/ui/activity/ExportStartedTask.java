/*
 * Main-thread task that finishes the held EditorActivity. It is posted when a background export
 * started before registration.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

class ExportStartedTask extends ThreadUtils.ThreadTask {

    final EditorActivity activity;

    ExportStartedTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishActivity();
    }
}

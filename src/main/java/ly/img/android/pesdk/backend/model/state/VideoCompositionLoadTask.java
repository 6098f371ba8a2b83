/*
 * Main-thread task that calls onSourceInfoChanged on the captured video composition settings; it
 * carries no event data.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

class VideoCompositionLoadTask extends ThreadUtils.MainThreadTask {
    final VideoCompositionSettings settings;

    VideoCompositionLoadTask(VideoCompositionSettings settings) {

        this.settings = settings;
    }

    @Override
    public void run() {
        settings.onSourceInfoChanged();
    }
}

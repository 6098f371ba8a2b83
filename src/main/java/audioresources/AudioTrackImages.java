package audioresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AudioTrackImages {
    public static final int defaultCategoryIcon = R.drawable.imgly_icon_audio_category_default;

    private AudioTrackImages() {
    }
}

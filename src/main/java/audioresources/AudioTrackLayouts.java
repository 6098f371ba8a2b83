package audioresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AudioTrackLayouts {
    public static final int categoryItem = R.layout.imgly_list_item_audio_category;
    public static final int defaultCategoryItem = R.layout.imgly_list_item_audio_category_default;
    public static final int trackItem = R.layout.imgly_list_item_audio_track;

    private AudioTrackLayouts() {
    }
}

package stickerresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StickerCategoryStrings {
    public static final int emoticons = R.string.sticker_category_emoticons;
    public static final int animated = R.string.sticker_category_animated;
    public static final int smart = R.string.sticker_category_smart;

    private StickerCategoryStrings() {
    }
}

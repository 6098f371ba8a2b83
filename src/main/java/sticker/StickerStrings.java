package sticker;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StickerStrings {
    public static final int toolName = R.string.pesdk_sticker_title_name;

    private StickerStrings() {
    }
}

package stickerresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int seekBar = R.id.seekBar;
    public static final int quickOptionList = R.id.quickOptionList;

    private ViewIds() {
    }
}

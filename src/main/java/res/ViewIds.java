package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int titleLabel = R.id.titleLabel;
    public static final int seekSlider = R.id.seekSlider;
    public static final int optionList = R.id.optionList;

    private ViewIds() {
    }
}

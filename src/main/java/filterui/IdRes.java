package filterui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class IdRes {
    public static final int contentHolder = R.id.contentHolder;
    public static final int filterPreview = R.id.filterPreview;
    public static final int label = R.id.label;
    public static final int value = R.id.value;

    private IdRes() {
    }
}

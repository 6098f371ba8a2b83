package filterui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class IdRes {
    public static final int a = R.id.contentHolder;
    public static final int b = R.id.filterPreview;
    public static final int c = R.id.label;
    public static final int e = R.id.value;

    private IdRes() {
    }
}

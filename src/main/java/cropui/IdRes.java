package cropui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class IdRes {
    public static final int aspect = R.id.aspect;
    public static final int contentHolder = R.id.contentHolder;
    public static final int icon = R.id.icon;
    public static final int label = R.id.label;

    private IdRes() {
    }
}

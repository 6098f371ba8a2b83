package cropui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class IdRes {
    public static final int a = R.id.aspect;
    public static final int d = R.id.contentHolder;
    public static final int e = R.id.icon;
    public static final int f = R.id.label;

    private IdRes() {
    }
}

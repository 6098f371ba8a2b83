package videolibrary;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int expandView = R.id.expandView;
    public static final int grid = R.id.grid;

    private ViewIds() {
    }
}

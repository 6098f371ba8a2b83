package adjustment;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int list_view_top = R.id.list_view_top;
    public static final int seekbar_seek = R.id.seekbar_seek;

    private ViewIds() {
    }
}

package core;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int list_view_bottom = R.id.list_view_bottom;

    private ResourceIds() {
    }
}

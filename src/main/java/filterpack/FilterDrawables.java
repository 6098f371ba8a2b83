package filterpack;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FilterDrawables {
    public static final int filterNoneIcon = R.drawable.imgly_icon_filter_none;

    private FilterDrawables() {
    }
}

package composition;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int trimSlider = R.id.trimSlider;
    public static final int quickOptionListView = R.id.quickOptionListView;

    private ViewIds() {
    }
}

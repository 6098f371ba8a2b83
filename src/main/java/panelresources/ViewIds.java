package panelresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int trim_slider = R.id.trim_slider;
    public static final int quick_option_list = R.id.quick_option_list;

    private ViewIds() {
    }
}

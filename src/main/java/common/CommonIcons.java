package common;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CommonIcons {
    public static final int imgly_icon_option_adjust_reset = R.drawable.imgly_icon_option_adjust_reset;

    private CommonIcons() {
    }
}

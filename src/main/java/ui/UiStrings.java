package ui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class UiStrings {
    public static final int backgroundRemovalName = R.string.pesdk_common_button_bgremoval;
    public static final int toggleOptionName = R.string.pesdk_common_button_toggle;

    private UiStrings() {
    }
}

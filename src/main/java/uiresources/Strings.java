package uiresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Strings {
    public static final int pesdk_play_button = R.string.pesdk_play_button;
    public static final int pesdk_common_button_confirm = R.string.pesdk_common_button_confirm;

    private Strings() {
    }
}

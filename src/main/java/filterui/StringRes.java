package filterui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StringRes {
    public static final int intensity = R.string.pesdk_filter_text_intensity;

    private StringRes() {
    }
}

package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ColorIds {
    public static final int defaultBackground = R.color.defaultBackground;

    private ColorIds() {
    }
}

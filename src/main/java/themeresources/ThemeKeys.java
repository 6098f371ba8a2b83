package themeresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ThemeKeys {
    public static final int TESTING = R.attr.TESTING;

    private ThemeKeys() {
    }
}

package colors;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ThemeColors {
    public static final int themeBackground = R.color.defaultBackground;

    private ThemeColors() {
    }
}

package focus;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FocusStrings {
    public static final int toolName = R.string.pesdk_focus_title_name;

    private FocusStrings() {
    }
}

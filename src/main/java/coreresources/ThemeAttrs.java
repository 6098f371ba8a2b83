package coreresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ThemeAttrs {
    public static final int colorAttr = R.attr.colorAttr;

    private ThemeAttrs() {
    }
}

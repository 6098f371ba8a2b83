package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AttrIds {
    public static final int backgroundColor = R.attr.backgroundColor;

    private AttrIds() {
    }
}

package app.license;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Colors {
    public static final int cornerColor = R.color.cornerColor;
    public static final int edgeColor = R.color.edgeColor;

    private Colors() {
    }
}

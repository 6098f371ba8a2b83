package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StyleableAttrs {
    public static final int tickColor = R.attr.tickColor;

    private StyleableAttrs() {
    }
}

package overlay;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OverlayStrings {
    public static final int toolName = R.string.pesdk_overlay_title_name;

    private OverlayStrings() {
    }
}

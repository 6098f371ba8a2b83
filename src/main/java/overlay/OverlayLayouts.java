package overlay;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OverlayLayouts {
    public static final int toolPanel = R.layout.imgly_panel_tool_overlay;

    private OverlayLayouts() {
    }
}

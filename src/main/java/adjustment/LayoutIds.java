package adjustment;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int imgly_panel_tool_adjust = R.layout.imgly_panel_tool_adjust;

    private LayoutIds() {
    }
}

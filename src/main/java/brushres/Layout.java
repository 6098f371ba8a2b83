package brushres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Layout {
    public static final int panel = R.layout.imgly_panel_tool_brush;

    private Layout() {
    }
}

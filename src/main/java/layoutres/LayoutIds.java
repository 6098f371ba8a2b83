package layoutres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int textDesignLayoutPanel = R.layout.imgly_panel_tool_text_design_layout;

    private LayoutIds() {
    }
}

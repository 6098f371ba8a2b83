package textdesign;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int textPanel = R.layout.imgly_panel_tool_text_design_legacy;
    public static final int optionPanel = R.layout.imgly_panel_tool_text_design_option;

    private LayoutIds() {
    }
}

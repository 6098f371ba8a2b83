package frameui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameLayouts {
    public static final int frameOptionPanel = R.layout.imgly_panel_tool_frame_option;
    public static final int framePanel = R.layout.imgly_panel_tool_frame;

    private FrameLayouts() {
    }
}

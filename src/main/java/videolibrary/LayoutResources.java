package videolibrary;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutResources {
    public static final int panelLayout = R.layout.imgly_panel_tool_video_library;

    private LayoutResources() {
    }
}

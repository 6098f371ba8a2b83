package composition;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class LayoutIds {
    public static final int compositionToolPanel = R.layout.imgly_panel_tool_composition;
    public static final int compositionTrimToolPanel = R.layout.imgly_panel_tool_composition_trim;

    private LayoutIds() {
    }
}

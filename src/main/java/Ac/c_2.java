package Ac;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class c_2 {
    public static final int e = R.layout.imgly_panel_tool_text_options;

    private c_2() {
    }
}

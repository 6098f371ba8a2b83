package textres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Layouts {
    public static final int textPanel = R.layout.imgly_panel_tool_text;
    public static final int fontOptionPanel = R.layout.imgly_panel_tool_text_font;

    private Layouts() {
    }
}

package brush;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class BrushStrings {
    public static final int toolName = R.string.pesdk_brush_title_name;

    private BrushStrings() {
    }
}

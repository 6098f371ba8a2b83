package brushresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class BrushIds {
    public static final int colorOption = R.string.pesdk_brush_button_color;

    private BrushIds() {
    }
}

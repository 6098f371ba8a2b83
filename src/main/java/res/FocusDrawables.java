package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FocusDrawables {
    public static final int CENTER = R.drawable.imgly_icon_focus_center;
    public static final int EDGE = R.drawable.imgly_icon_focus_edge;

    private FocusDrawables() {
    }
}

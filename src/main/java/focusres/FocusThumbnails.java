package focusres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FocusThumbnails {
    public static final int NO_FOCUS = R.drawable.imgly_icon_focus_none;
    public static final int RADIAL = R.drawable.imgly_icon_focus_radial;
    public static final int MIRRORED = R.drawable.imgly_icon_focus_mirrored;
    public static final int LINEAR = R.drawable.imgly_icon_focus_linear;
    public static final int GAUSSIAN = R.drawable.imgly_icon_focus_gaussian;

    private FocusThumbnails() {
    }
}

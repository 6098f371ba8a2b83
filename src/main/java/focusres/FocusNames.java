package focusres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FocusNames {
    public static final int NO_FOCUS = R.string.pesdk_focus_button_none;
    public static final int RADIAL = R.string.pesdk_focus_button_radial;
    public static final int MIRRORED = R.string.pesdk_focus_button_mirrored;
    public static final int LINEAR = R.string.pesdk_focus_button_linear;
    public static final int GAUSSIAN = R.string.pesdk_focus_button_gaussian;

    private FocusNames() {
    }
}

package overlay;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OverlayViewIds {
    public static final int optionsView = R.id.optionsView;
    public static final int seekSlider = R.id.seekSlider;
    public static final int blendModeList = R.id.blendModeList;

    private OverlayViewIds() {
    }
}

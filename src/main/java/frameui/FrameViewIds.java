package frameui;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameViewIds {
    public static final int seekSlider = R.id.seekSlider;
    public static final int quickOptionList = R.id.quickOptionList;

    private FrameViewIds() {
    }
}

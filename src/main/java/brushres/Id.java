package brushres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Id {
    public static final int seekSlider = R.id.seekSlider;
    public static final int previewContainer = R.id.previewContainer;
    public static final int quickOptionList = R.id.quickOptionList;
    public static final int brushPreview = R.id.brushPreview;

    private Id() {
    }
}

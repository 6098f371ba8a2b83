package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int ANGLE_SLIDER = R.id.angleSlider;
    public static final int START_IMAGE_VIEW = R.id.startImageView;
    public static final int END_IMAGE_VIEW = R.id.endImageView;

    private ViewIds() {
    }
}

package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ImageIds {
    public static final int START_IMAGE = R.drawable.imgly_icon_flip_horizontal;
    public static final int END_IMAGE = R.drawable.imgly_icon_rotate;

    private ImageIds() {
    }
}

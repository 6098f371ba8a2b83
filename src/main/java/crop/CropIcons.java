package crop;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CropIcons {
    public static final int FREE_CROP_ICON = R.drawable.imgly_icon_crop_free;

    private CropIcons() {
    }
}

package itemres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int CROP_RESET = R.drawable.imgly_icon_crop_reset;

    private ResourceIds() {
    }
}

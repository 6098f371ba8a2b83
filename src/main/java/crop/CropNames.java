package crop;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CropNames {
    public static final int FREE_CROP_NAME = R.string.pesdk_transform_asset_freeCrop;

    private CropNames() {
    }
}

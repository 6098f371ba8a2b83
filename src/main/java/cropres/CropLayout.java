package cropres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CropLayout {
    public static final int MASK = R.layout.imgly_list_item_crop_mask;
    public static final int ASPECT = R.layout.imgly_list_item_crop;

    private CropLayout() {
    }
}

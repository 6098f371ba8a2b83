package cropres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CropStrings {
    public static final int RESET = R.string.pesdk_transform_button_reset;

    private CropStrings() {
    }
}

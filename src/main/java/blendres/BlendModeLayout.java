package blendres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class BlendModeLayout {
    public static final int ITEM = R.layout.imgly_list_item_blend_mode;

    private BlendModeLayout() {
    }
}

package optionresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OptionLayouts {
    public static final int activatableOption = R.layout.imgly_list_item_option_activatable;
    public static final int adjustOption = R.layout.imgly_list_item_option_adjust;

    private OptionLayouts() {
    }
}

package itemres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ItemLayout {
    public static final int FOCUS_OPTION = R.layout.imgly_list_item_focus_option;
    public static final int FOLDER = R.layout.imgly_list_item_folder;
    public static final int COLOR = R.layout.imgly_list_item_color;
    public static final int COLOR_PIPETTE = R.layout.imgly_list_item_color_pipette;

    private ItemLayout() {
    }
}

package filterres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FilterLayout {
    public static final int ITEM = R.layout.imgly_list_item_filter;
    public static final int FOLDER_SUBITEM = R.layout.imgly_list_item_filter_folder_subitem;

    private FilterLayout() {
    }
}

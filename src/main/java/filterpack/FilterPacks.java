/*
 * Builds the rows of the filter list in a fixed order, each FilterItem pairing an id string with
 * the string resource of its label. Both public methods end in the same builder, which fills a new
 * ArrayList on every call, so a caller that changes its result leaves other callers' lists
 * untouched.
 */
package filterpack;

import java.util.ArrayList;
import java.util.List;

import jp.forkiz.app.R;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;

/**
 * The list rows of the built-in filters (registered as assets by SettingsSectionW): no filter
 * first, then the LUT filters, then the duotone filters.
 */
public final class FilterPacks {

    private FilterPacks() {
    }

    /**
     * The bundled filter list. The lists show no folders, so it is the flat list.
     */
    public static List<AbstractIdItem> getFilterPack() {
        return getFilterPackWithoutFolders();
    }

    public static List<AbstractIdItem> getFilterPackWithoutFolders() {
        List<AbstractIdItem> list = new ArrayList<>();
        // The no-filter row is added first, so it is always index 0 of the list.
        list.add(new FilterItem("imgly_filter_none", R.string.pesdk_filter_asset_none));
        // The LUT ids match the imgly_lut drawable names in FilterDrawables, one row per field.
        list.add(new FilterItem("imgly_lut_seventies", R.string.pesdk_filter_asset_seventies));
        list.add(new FilterItem("imgly_lut_sin", R.string.pesdk_filter_asset_sin));
        list.add(new FilterItem("imgly_lut_soft", R.string.pesdk_filter_asset_soft));
        list.add(new FilterItem("imgly_lut_steel", R.string.pesdk_filter_asset_steel));
        list.add(new FilterItem("imgly_lut_summer", R.string.pesdk_filter_asset_summer));
        list.add(new FilterItem("imgly_lut_sunset", R.string.pesdk_filter_asset_sunset));
        list.add(new FilterItem("imgly_lut_tender", R.string.pesdk_filter_asset_tender));
        list.add(new FilterItem("imgly_lut_texas", R.string.pesdk_filter_asset_texas));
        list.add(new FilterItem("imgly_lut_twilight", R.string.pesdk_filter_asset_twilight));
        list.add(new FilterItem("imgly_lut_winter", R.string.pesdk_filter_asset_winter));
        list.add(new FilterItem("imgly_lut_x400", R.string.pesdk_filter_asset_x400));
        list.add(new FilterItem("imgly_duotone_breezy", R.string.pesdk_filter_asset_breezy));
        list.add(new FilterItem("imgly_duotone_clash", R.string.pesdk_filter_asset_clash));
        // The id is written deep_blue while the label key is deepblue, so neither can be built
        // from the other.
        list.add(new FilterItem("imgly_duotone_deep_blue", R.string.pesdk_filter_asset_deepblue));
        list.add(new FilterItem("imgly_duotone_desert", R.string.pesdk_filter_asset_desert));
        list.add(new FilterItem("imgly_duotone_frog", R.string.pesdk_filter_asset_frog));
        list.add(new FilterItem("imgly_duotone_peach", R.string.pesdk_filter_asset_peach));
        list.add(new FilterItem("imgly_duotone_plum", R.string.pesdk_filter_asset_plum));
        // Both sunset filters exist; this one's label key carries a _duotone suffix to stay apart
        // from the LUT sunset label.
        list.add(new FilterItem("imgly_duotone_sunset", R.string.pesdk_filter_asset_sunset_duotone));
        return list;
    }
}

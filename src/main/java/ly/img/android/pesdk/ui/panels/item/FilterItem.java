/*
 * Represents a filter by id and display name for ImageFilterViewHolder, and picks a separate
 * layout when the item sits inside a folder. Its parcel holds only the inherited name, thumbnail
 * and id.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

import filterres.FilterLayout;

/**
 * Item that represents a Filter.<br>
 * It uses the {@link ImageFilterViewHolder} to display.
 */
public class FilterItem extends AbstractIdItem {
    public FilterItem(String itemId, int name) {
        super(itemId, name);
    }

    public FilterItem(String itemId, String name) {
        super(itemId, name);
    }

    @Override
    public int getLayout() {
        return FilterLayout.ITEM;
    }

    @Override
    public Class getViewHolderClass() {
        return ImageFilterViewHolder.class;
    }

    @Override
    public int getLayout(String flavor) {
        // A switch on a String throws NullPointerException when the flavor is null. Only
        // FLAVOR_OPTION_LIST_FOLDER_SUBITEM picks the folder layout; every other flavor,
        // FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM included, gets FilterLayout.ITEM.
        switch (flavor) {
            case AbstractItem.FLAVOR_OPTION_LIST_FOLDER_SUBITEM:
                return FilterLayout.FOLDER_SUBITEM;
            default:
                return FilterLayout.ITEM;
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }



    protected FilterItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        public FilterItem createFromParcel(Parcel source) {return new FilterItem(source);}

        public FilterItem[] newArray(int size) {return new FilterItem[size];}
    };
}

/*
 * Groups id items under one folder entry, shown through FolderViewHolder, which can be expanded.
 * The given list is wrapped in a DataSourceIdItemList, membership is checked by id, and the list
 * is parceled after the inherited name, thumbnail and id. Equality and hashing come from
 * AbstractIdItem, so two folders with the same id are equal whatever items they hold.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import itemres.ItemLayout;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;

/**
 * Item that groups other id items in a folder.
 */
public class FolderItem<T extends AbstractIdItem> extends AbstractIdItem {
    private DataSourceIdItemList<T> items;
    /**
     * Not written to the parcel, so a restored folder starts collapsed.
     */
    private boolean expanded = false;

    public FolderItem(String folderId, String name, ImageSource imageSource, List<T> items) {
        super(folderId, name, imageSource);
        this.items = new DataSourceIdItemList<>(items);
    }

    public FolderItem(String folderId, int name, ImageSource imageSource, List<T> items) {
        super(folderId, name, imageSource);
        this.items = new DataSourceIdItemList<>(items);
    }

    @Override
    public Class getViewHolderClass() {
        return FolderViewHolder.class;
    }

    @Override
    public int getLayout() {
        return ItemLayout.FOLDER;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Check if an {@link AbstractIdItem} is inside the list of the folder
     *
     * @param item to check for
     * @return true when the item is inside the folder else false
     */
    public boolean hasItem(AbstractIdItem item) {
        // Matches by id, so a different instance that carries the same id counts as inside the
        // folder.
        return getItems().findById(item.getId()) != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in step with the parcel constructor, which reads this list through
        // DataSourceIdItemList.fromParcel right after the parent fields.
        dest.writeList(this.items);
    }

    protected FolderItem(Parcel in) {
        super(in);
        //noinspection unchecked
        this.items = (DataSourceIdItemList<T>) (DataSourceIdItemList) DataSourceIdItemList.fromParcel(in, AbstractIdItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
        public FolderItem createFromParcel(Parcel source) {
            return new FolderItem(source);
        }

        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };

    public int getItemCount() {
        // Returns 0 when no list is held.
        return items == null ? 0 : items.size();
    }

    public DataSourceIdItemList<T> getItems() {
        return items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

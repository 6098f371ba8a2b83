/*
 * Holds one sticker library category together with the stickers it offers, kept as a copy of the
 * list it was built with. It parcels the AbstractIdItem fields and then the stickers as a typed
 * list. The parcel constructor reads them back through ImageStickerItem.CREATOR in that same
 * order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A category of the sticker library with the stickers it offers.
 */
public class StickerCategoryItem extends AbstractIdItem {
    private final ArrayList<ImageStickerItem> list;

    public StickerCategoryItem(String id, String name, ImageSource thumbnail, List<ImageStickerItem> list) {
        super(id, name, thumbnail);
        // Because the list is copied, later changes to the caller's list do not alter the
        // category. A null list throws NullPointerException here.
        this.list = new ArrayList<>(list);
    }

    public StickerCategoryItem(String id, int nameRes, ImageSource thumbnail, List<ImageStickerItem> list) {
        super(id, nameRes, thumbnail);
        this.list = new ArrayList<>(list);
    }

    protected StickerCategoryItem(Parcel in) {
        super(in);
        list = in.createTypedArrayList(ImageStickerItem.CREATOR);
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this category.
     */
    public ArrayList<ImageStickerItem> getList() {
        return list;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<StickerCategoryItem> CREATOR = new Parcelable.Creator<StickerCategoryItem>() {
        public StickerCategoryItem createFromParcel(Parcel source) {return new StickerCategoryItem(source);}

        public StickerCategoryItem[] newArray(int size) {return new StickerCategoryItem[size];}
    };
}

/*
 * Represents one sticker in a category's list, keyed by the sticker id and shown with the common
 * option layout. It adds no parcel fields, which lets StickerCategoryItem parcel its stickers
 * through this CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A sticker of the sticker library; its id is that of its ImageStickerAsset.
 */
public class ImageStickerItem extends AbstractIdItem {

    public ImageStickerItem(String stickerId, String name, ImageSource thumbnail) {
        super(stickerId, name, thumbnail);
    }

    protected ImageStickerItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        // Returning false keeps the list from marking this entry as the selected one.
        return false;
    }

    public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
        public ImageStickerItem createFromParcel(Parcel source) {return new ImageStickerItem(source);}

        public ImageStickerItem[] newArray(int size) {return new ImageStickerItem[size];}
    };
}

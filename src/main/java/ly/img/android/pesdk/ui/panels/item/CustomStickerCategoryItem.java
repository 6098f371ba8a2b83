/*
 * Describes a sticker library category that carries a class instead of a list of stickers.
 * Parceling writes the AbstractIdItem fields first and then the class's name. The parcel
 * constructor reads them back in that same order and turns the name into a class with
 * Class.forName.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A category of the sticker library whose stickers come from its own page: the sticker tool shows
 * the fragment of {@link #getPanelClass()} (a sticker.StickerFragment) and adds what it picks.
 */
public class CustomStickerCategoryItem extends AbstractIdItem {
    private final Class<?> panelClass;

    public CustomStickerCategoryItem(String id, Class<?> panelClass, String name, ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
        this.panelClass = panelClass;
    }

    protected CustomStickerCategoryItem(Parcel in) {
        super(in);
        try {
            // The class must be loadable where the parcel is read. If it is not, the checked
            // ClassNotFoundException is rethrown unchecked, so unparceling fails rather than
            // leaving panelClass unset.
            panelClass = Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static final Parcelable.Creator<CustomStickerCategoryItem> CREATOR = new Parcelable.Creator<CustomStickerCategoryItem>() {
        @Override
        public CustomStickerCategoryItem createFromParcel(Parcel source) {
            return new CustomStickerCategoryItem(source);
        }

        @Override
        public CustomStickerCategoryItem[] newArray(int size) {
            return new CustomStickerCategoryItem[size];
        }
    };

    public Class<?> getPanelClass() {
        return panelClass;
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
        // A Class object cannot go into a parcel, so only its fully qualified name is written.
        dest.writeString(panelClass.getName());
    }
}

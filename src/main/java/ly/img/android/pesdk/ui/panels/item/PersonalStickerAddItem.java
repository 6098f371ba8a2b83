package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * The entry of the sticker library that adds a personal sticker; the personal category is never
 * put in its place.
 */
public class PersonalStickerAddItem extends AbstractIdItem {

    public PersonalStickerAddItem(String id, int nameRes, ImageSource icon) {
        super(id, nameRes, icon);
    }

    protected PersonalStickerAddItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public static final Parcelable.Creator<PersonalStickerAddItem> CREATOR = new Parcelable.Creator<PersonalStickerAddItem>() {
        public PersonalStickerAddItem createFromParcel(Parcel source) {return new PersonalStickerAddItem(source);}

        public PersonalStickerAddItem[] newArray(int size) {return new PersonalStickerAddItem[size];}
    };
}

/*
 * A colour entry of the text design colour list, which takes its name resource and ColorAsset from
 * ColorItem and changes only how the row is drawn, through its own layout and
 * TextDesignColorViewHolder. It writes nothing to the parcel beyond ColorItem, so the parcel
 * constructor passes the parcel up and CREATOR rebuilds this subtype.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.viewholder.TextDesignColorViewHolder;

/**
 * A colour of the text design colour list: a swatch with the colour's name.
 */
public class TextDesignColorItem extends ColorItem {

    public TextDesignColorItem(int nameRes, ColorAsset colorAsset) {
        super(nameRes, colorAsset);
    }

    protected TextDesignColorItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_text_design_color;
    }

    @Override
    public Class getViewHolderClass() {
        return TextDesignColorViewHolder.class;
    }

    public static final Parcelable.Creator<TextDesignColorItem> CREATOR = new Parcelable.Creator<TextDesignColorItem>() {
        @Override
        public TextDesignColorItem createFromParcel(Parcel in) {
            return new TextDesignColorItem(in);
        }

        @Override
        public TextDesignColorItem[] newArray(int size) {
            return new TextDesignColorItem[size];
        }
    };
}

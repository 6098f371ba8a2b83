package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.viewholder.TextDesignViewHolder;

/**
 * A text design of the design list, by the id of its {@link TextDesign} asset.
 */
public class TextDesignItem extends AbstractIdItem {

    public TextDesignItem(String layoutId, int nameRes, ImageSource thumbnail) {
        super(layoutId, nameRes, thumbnail);
    }

    protected TextDesignItem(Parcel in) {
        super(in);
    }

    /** The id of the text design. */
    public String getLayoutId() {
        return getId();
    }

    /** The text design of this item in the given map of the asset config, or null. */
    public TextDesign getAssetFrom(ConfigMap configMap) {
        return (TextDesign) getAsset(configMap);
    }

    public TextDesign createAsset(ConfigMap configMap) {
        return getAssetFrom(configMap);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_text_design;
    }

    @Override
    public Class getViewHolderClass() {
        return TextDesignViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public static final Parcelable.Creator<TextDesignItem> CREATOR = new Parcelable.Creator<TextDesignItem>() {
        @Override
        public TextDesignItem createFromParcel(Parcel in) {
            return new TextDesignItem(in);
        }

        @Override
        public TextDesignItem[] newArray(int size) {
            return new TextDesignItem[size];
        }
    };
}

package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

/**
 * A font of the font list, shown as a preview text in that font with its name below.
 */
public class FontPreviewItem extends AbstractIdItem {

    public FontPreviewItem(String fontId, String name) {
        super(fontId, name);
    }

    protected FontPreviewItem(Parcel in) {
        super(in);
    }

    /** The font asset of this item in the given map of the asset config. */
    public FontAsset getData(ConfigMap configMap) {
        return (FontAsset) getAsset(configMap);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_font;
    }

    @Override
    public Class getViewHolderClass() {
        return FontPreviewViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public static final Parcelable.Creator<FontPreviewItem> CREATOR = new Parcelable.Creator<FontPreviewItem>() {
        @Override
        public FontPreviewItem createFromParcel(Parcel in) {
            return new FontPreviewItem(in);
        }

        @Override
        public FontPreviewItem[] newArray(int size) {
            return new FontPreviewItem[size];
        }
    };
}

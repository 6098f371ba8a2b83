/*
 * Names a font of the text tool by an id that it passes up to FontPreviewItem, so getFontId
 * returns the same string as getId. It adds no parcel fields, so its parcel constructor and
 * CREATOR only restore what FontPreviewItem wrote.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A font that the text tool offers, named by the id of its {@link ly.img.android.pesdk.backend.model.config.FontAsset}.
 */
public class FontItem extends FontPreviewItem {

    public FontItem(String fontId, String name) {
        super(fontId, name);
    }

    protected FontItem(Parcel in) {
        super(in);
    }

    public String getFontId() {
        return getId();
    }

    public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
        @Override
        public FontItem createFromParcel(Parcel in) {
            return new FontItem(in);
        }

        @Override
        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };
}

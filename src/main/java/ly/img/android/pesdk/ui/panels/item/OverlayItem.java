package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

/**
 * An overlay of the overlay tool's list, by the id of its OverlayAsset.
 */
public class OverlayItem extends AbstractIdItem {

    public OverlayItem(String id, String name, ImageSource thumbnail) {
        super(id, name, thumbnail);
    }

    public OverlayItem(String id, int nameRes, ImageSource thumbnail) {
        super(id, nameRes, thumbnail);
    }

    protected OverlayItem(Parcel in) {
        super(in);
    }

    /** The id of the overlay asset. */
    public String getIdentifier() {
        return getId();
    }

    /** The overlay asset of this item in the map, or null if it has none. */
    public AbstractAsset getData(ConfigMap configMap) {
        return getAsset(configMap);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_overlay;
    }

    @Override
    public Class getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        public OverlayItem createFromParcel(Parcel source) {return new OverlayItem(source);}

        public OverlayItem[] newArray(int size) {return new OverlayItem[size];}
    };
}

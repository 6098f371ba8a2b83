/*
 * Stands for one frame in the frame list, keyed by the id that AbstractIdItem stores, with its
 * name given either as text or as a string resource. It narrows getAsset to FrameAsset and draws
 * its row through the frame layout and FrameViewHolder. The list may keep it selected, and
 * parceling writes nothing beyond the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * A frame of the frame replacement list, by the id of its FrameAsset.
 */
public class FrameItem extends AbstractIdItem {

    public FrameItem(String id, String name, ImageSource thumbnail) {
        super(id, name, thumbnail);
    }

    public FrameItem(String id, int nameRes, ImageSource thumbnail) {
        super(id, nameRes, thumbnail);
    }

    protected FrameItem(Parcel in) {
        super(in);
    }

    @Override
    public FrameAsset getAsset(ConfigMap configMap) {
        // The cast throws ClassCastException if the map holds some other asset type under this id.
        // A null result stays null.
        return (FrameAsset) super.getAsset(configMap);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_frame;
    }

    @Override
    public Class getViewHolderClass() {
        return FrameViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
        public FrameItem createFromParcel(Parcel source) {return new FrameItem(source);}

        public FrameItem[] newArray(int size) {return new FrameItem[size];}
    };
}

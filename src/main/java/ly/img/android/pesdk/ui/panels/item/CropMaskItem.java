package ly.img.android.pesdk.ui.panels.item;

import cropres.CropLayout;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;

/**
 * Represent a mask that will be used for cropping
 */
public class CropMaskItem extends CropAspectItem {
    /**
     * @param itemId the id of the mask
     * @param name the string resource of its name
     * @param imageSource its icon
     */
    public CropMaskItem(String itemId, int name, ImageSource imageSource) {
        super(itemId, name, imageSource);
    }

    /**
     * Same id handling as CropAspectItem; only the view holder and layout differ.
     */
    @Override
    public Class getViewHolderClass() {
        return CropMaskViewHolder.class;
    }

    @Override
    public int getLayout() {
        return CropLayout.MASK;
    }

    /**
     * Parcel layout is the same as CropAspectItem, since this class adds no fields.
     */
    protected CropMaskItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CropMaskItem> CREATOR = new Parcelable.Creator<CropMaskItem>() {
        public CropMaskItem createFromParcel(Parcel source) {return new CropMaskItem(source);}

        public CropMaskItem[] newArray(int size) {return new CropMaskItem[size];}
    };
}

/*
 * Crop list entry for resetting. It always uses the same id, name resource and icon, and unlike
 * other crop aspect items it reports itself as not selectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import cropres.CropStrings;

import android.os.Parcel;
import android.os.Parcelable;

import itemres.ResourceIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Item that represents the crop reset; it is not selectable
 */
public class CropResetItem extends CropAspectItem {

    /**
     * Construct the reset Item
     */
    public CropResetItem() {
        // AbstractIdItem's equals and hashCode compare this fixed id, so every reset item equals
        // every other one.
        super("imgly_crop_reset", CropStrings.RESET, ImageSource.create(ResourceIds.CROP_RESET));
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CropResetItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CropResetItem> CREATOR = new Parcelable.Creator<CropResetItem>() {
        public CropResetItem createFromParcel(Parcel source) {return new CropResetItem(source);}

        public CropResetItem[] newArray(int size) {return new CropResetItem[size];}
    };
}

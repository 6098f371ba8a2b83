package ly.img.android.pesdk.ui.panels.item;

import cropres.CropLayout;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * Item that represents a crop aspect.
 */
public class CropAspectItem extends AbstractIdItem {
    /**
     * Construct a new Item without a name and thumbnail
     *
     * @param itemId used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     */
    public CropAspectItem(String itemId) {
        super(itemId);
    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param itemId     used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param stringName the name which will be display
     */
    public CropAspectItem(String itemId, String stringName) {
        super(itemId, stringName);
    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param itemId         used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param stringResource the name which will be display (String Resource ID)
     */
    public CropAspectItem(String itemId, int stringResource) {
        super(itemId, stringResource);
    }

    /**
     * Construct a new Item
     *
     * @param itemId      used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param name        the name which will be display (String Resource ID)
     * @param imageSource a thumbnail source
     * @see AbstractIdItem#AbstractIdItem(String, int, ImageSource)
     */
    public CropAspectItem(String itemId, int name, ImageSource imageSource) {
        super(itemId, name, imageSource);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public String resolveName(ConfigMap config) {
        // Builds the name only when none was given, for example "16 : 9" for an asset of width 16
        // and height 9.
        if (getName() == null) {
            CropAspectAsset asset = (CropAspectAsset) getAsset(config);
            if (asset != null) {
                // Caches the built name, so later changes to the asset are not reflected.
                setName(asset.getAspectWidth() + " : " + asset.getAspectHeight());
            }
        }
        // Stays null when no name was set and no asset matches the id.
        return super.getName();
    }

    @Override
    public Class getViewHolderClass() {
        return CropViewHolder.class;
    }

    @Override
    public int getLayout() {
        return CropLayout.ASPECT;
    }

    protected CropAspectItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CropAspectItem> CREATOR = new Parcelable.Creator<CropAspectItem>() {
        public CropAspectItem createFromParcel(Parcel source) {return new CropAspectItem(source);}

        public CropAspectItem[] newArray(int size) {return new CropAspectItem[size];}
    };
}

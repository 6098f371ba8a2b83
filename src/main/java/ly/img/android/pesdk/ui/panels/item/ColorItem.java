package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import itemres.ItemLayout;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Item that represents a Color.<br>
 * It uses the {@link ColorViewHolder} to display.
 */
public class ColorItem extends AbstractItem {
    /**
     * Every equals, hashCode and thumbnail call dereferences this, so it must not be null.
     */
    private ColorAsset colorAsset;

    /**
     * Construct a new Item without a thumbnail.
     *
     * @param name       the name eg shown below the thumb
     * @param colorAsset the color for the item
     */
    public ColorItem(String name, ColorAsset colorAsset) {
        super(name);
        this.colorAsset = colorAsset;
    }

    /**
     * Construct a new Item without a thumbnail.
     *
     * @param stringResource the name eg shown below the thumb
     * @param colorAsset     the color for the item
     */
    public ColorItem(int stringResource, ColorAsset colorAsset) {
        super(stringResource);
        this.colorAsset = colorAsset;
    }

    protected ColorItem(Parcel in) {
        super(in);
        this.colorAsset = in.readParcelable(ColorAsset.class.getClassLoader());
    }

    public ColorAsset getColorAsset() {
        return colorAsset;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int ignore) {
        // Two elements are allocated, but only the first is used by the 1x1 bitmap.
        int[] pixels = new int[2];
        pixels[1] = pixels[0] = colorAsset.getColor();
        // Produces a 1x1 bitmap of the color; the view scales it, which is why the size argument
        // is ignored.
        return Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Class getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof, not getClass, so a ColorPipetteItem can equal a ColorItem with an equal
        // asset from this side only.
        return o instanceof ColorItem && this.colorAsset.equals(((ColorItem) o).colorAsset);
    }

    @Override
    public int hashCode() {
        return colorAsset.hashCode();
    }

    @Override
    public int getLayout() {
        return ItemLayout.COLOR;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasStaticThumbnail() {
        // False because the thumbnail is generated from the color rather than loaded from a
        // source.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads it in that same position.
        dest.writeParcelable(this.getColorAsset(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ColorItem> CREATOR = new Parcelable.Creator<ColorItem>() {
        public ColorItem createFromParcel(Parcel source) {return new ColorItem(source);}

        public ColorItem[] newArray(int size) {return new ColorItem[size];}
    };
}

/*
 * A color item whose color can change after creation, and which can remember where that color was
 * sampled. The parent ColorItem stores a ColorPickerAsset, and this class keeps a typed reference
 * to that same object. setPickerColor writes into that object, so the thumbnail, equality and the
 * parceled asset all follow the latest picked color. The sample coordinates live only in this
 * object and are not written to the parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import itemres.ItemLayout;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Color item with a changeable color and an optional sample position.
 */
public class ColorPipetteItem extends ColorItem {
    /**
     * -1 marks "no sample"; hasSample treats any value at or below 0 as unset.
     */
    private float sampleX = -1;
    private float sampleY = -1;
    // Set in every constructor, also when restored from a parcel
    private ColorPickerAsset pickerAsset = (ColorPickerAsset) super.getColorAsset();

    /**
     * Construct a new Item without a thumbnail
     *
     * @param stringResource the name eg shown below the thumb
     */
    public ColorPipetteItem(int stringResource) {
        // Starts with color 0. Field initializers run after this super call returns, so
        // pickerAsset then refers to this same asset.
        super(stringResource, new ColorPickerAsset(0));
    }

    @Override
    public ColorAsset getColorAsset() {
        return pickerAsset;
    }

    public void setPickerColor(int color) {
        pickerAsset.setColor(color);
    }

    public void setSampleX(float cursorX) {
        sampleX = cursorX;
    }

    public void setSampleY(float cursorY) {
        sampleY = cursorY;
    }

    public float getSampleX() {
        return sampleX;
    }

    public float getSampleY() {
        return sampleY;
    }

    public boolean hasSample() {
        // Example: (12.5, 40) gives true, while (0, 40) or the default (-1, -1) gives false.
        return sampleX > 0 && sampleY > 0;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int ignore) {
        // Builds a 1×1 ARGB_8888 bitmap from the first array entry, which holds the current picker
        // color; the size argument is not used.
        int[] pixels = new int[2];
        pixels[1] = pixels[0] = pickerAsset.getColor();
        return Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Class getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public int getLayout() {
        return ItemLayout.COLOR_PIPETTE;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both picker assets are equal. ColorPickerAsset.equals decides that by
        // exact class, the parent ColorAsset fields and the picked color.
        return o instanceof ColorPipetteItem && this.pickerAsset.equals(((ColorPipetteItem) o).pickerAsset);
    }

    @Override
    public int hashCode() {
        return pickerAsset.hashCode();
    }

    protected ColorPipetteItem(Parcel in) {
        // The parent reads the asset through the class name stored in the parcel, so a
        // ColorPickerAsset comes back and the field initializer's cast holds.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ColorPipetteItem> CREATOR = new Parcelable.Creator<ColorPipetteItem>() {
        public ColorPipetteItem createFromParcel(Parcel source) {return new ColorPipetteItem(source);}

        public ColorPipetteItem[] newArray(int size) {return new ColorPipetteItem[size];}
    };

    public static class ColorPickerAsset extends ColorAsset {
        /**
         * This class's own color value, returned by getColor and changed by setColor; it is
         * parceled after the parent ColorAsset fields.
         */
        private int color;

        protected ColorPickerAsset(int color) {
            super(color);
        }

        protected ColorPickerAsset(Parcel in) {
            super(in);
            this.color = in.readInt();
        }

        @Override
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.color);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ColorPickerAsset that = (ColorPickerAsset) o;

            return color == that.color;

        }

        public static final Parcelable.Creator<ColorPickerAsset> CREATOR = new Parcelable.Creator<ColorPickerAsset>() {
            public ColorPickerAsset createFromParcel(Parcel source) {return new ColorPickerAsset(source);}

            public ColorPickerAsset[] newArray(int size) {return new ColorPickerAsset[size];}
        };
    }
}

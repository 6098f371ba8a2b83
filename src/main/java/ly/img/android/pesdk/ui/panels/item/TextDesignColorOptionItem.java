/*
 * The colour button of the text design options. Its label is fixed to the text design colour
 * string, and its icon is computed from a colour rather than loaded. Each instance owns a
 * ColorFillSource made from a base and an overlay image, and getThumbnailBitmap returns it
 * coloured with the current value. The colour follows the OptionItem fields in the parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.utils.ColorFillSource;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import optionresources.OptionImages;

/**
 * The colour option of a text design; its icon is filled with the design's colour.
 */
public class TextDesignColorOptionItem extends TextDesignOption {
    private final ColorFillSource colorFillSource = new ColorFillSource(
            ImageSource.create(OptionImages.colorFillBase),
            ImageSource.create(OptionImages.colorFillOverlay)
    );
    private int color;

    public TextDesignColorOptionItem(int id, int color) {
        // The null icon is never loaded, since hasThumbnail is true and getThumbnailBitmap
        // supplies the image.
        super(id, R.string.pesdk_textDesign_button_color, null);
        this.color = color;
    }

    protected TextDesignColorOptionItem(Parcel in) {
        super(in);
        color = in.readInt();
    }

    public int getColor() {
        return color;
    }

    /**
     * Nothing is redrawn here; the new colour appears when the thumbnail is next requested.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean hasThumbnail() {
        return true;
    }

    @Override
    public boolean hasStaticThumbnail() {
        // False because the thumbnail depends on color, which can change after the item is
        // created.
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap(int maxSize) {
        return colorFillSource.getColoredBitmap(color);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<TextDesignColorOptionItem> CREATOR = new Parcelable.Creator<TextDesignColorOptionItem>() {
        @Override
        public TextDesignColorOptionItem createFromParcel(Parcel in) {
            return new TextDesignColorOptionItem(in);
        }

        @Override
        public TextDesignColorOptionItem[] newArray(int size) {
            return new TextDesignColorOptionItem[size];
        }
    };
}

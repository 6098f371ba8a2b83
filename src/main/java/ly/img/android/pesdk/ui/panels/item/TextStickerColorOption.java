/*
 * A text option whose thumbnail is drawn on request by tinting a colour-fill icon with the
 * option's current colour. The colour can be changed after construction through setColor, and the
 * next thumbnail request picks it up because the thumbnail is marked as not static. The colour is
 * parcelled after the parent's fields and read back in that same order by the Parcel constructor
 * that CREATOR calls.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColorFillSource;
import optionresources.OptionImages;

/**
 * A text option whose icon is filled with a colour: the text's foreground or background colour.
 */
public class TextStickerColorOption extends TextStickerOption {
    private final ColorFillSource colorFillSource = new ColorFillSource(
            ImageSource.create(OptionImages.colorFillBase),
            ImageSource.create(OptionImages.colorFillOverlay)
    );
    private int color;

    public TextStickerColorOption(int id, int nameRes, int color) {
        // No icon goes to the parent, because getThumbnailBitmap draws the thumbnail instead.
        super(id, nameRes, null);
        this.color = color;
    }

    protected TextStickerColorOption(Parcel in) {
        super(in);
        color = in.readInt();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean hasThumbnail() {
        return true;
    }

    // The icon follows the colour, so it is not cached.
    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap(int maxSize) {
        // maxSize is not passed on, so the size of the bitmap comes from the colour fill source.
        return colorFillSource.getColoredBitmap(color);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The colour must come after the parent's data, because the Parcel constructor reads it
        // only after super(in).
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<TextStickerColorOption> CREATOR = new Parcelable.Creator<TextStickerColorOption>() {
        @Override
        public TextStickerColorOption createFromParcel(Parcel in) {
            return new TextStickerColorOption(in);
        }

        @Override
        public TextStickerColorOption[] newArray(int size) {
            return new TextStickerColorOption[size];
        }
    };
}

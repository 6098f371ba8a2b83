/*
 * A text sticker option that holds a Paint.Align and keeps its icon in line with it, since both
 * the constructor and setAlign pick the drawable through iconOf. The alignment is written to the
 * parcel as its enum ordinal, after the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * The text alignment option; its icon shows the current alignment.
 */
public class TextStickerAlignOption extends TextStickerOption {
    private Paint.Align align;

    public TextStickerAlignOption(int id, int nameRes, Paint.Align align) {
        super(id, nameRes, ImageSource.create(iconOf(align)));
        this.align = align;
    }

    protected TextStickerAlignOption(Parcel in) {
        super(in);
        // Reads the ordinal back as an index into Paint.Align.values(). An ordinal outside that
        // array throws ArrayIndexOutOfBoundsException.
        align = Paint.Align.values()[in.readInt()];
    }

    private static int iconOf(Paint.Align align) {
        // A null align makes this switch throw NullPointerException.
        switch (align) {
            case LEFT:
                return R.drawable.imgly_icon_align_left;
            case RIGHT:
                return R.drawable.imgly_icon_align_right;
            // CENTER, and any value other than LEFT or RIGHT, maps to the centre icon.
            default:
                return R.drawable.imgly_icon_align_center;
        }
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
        // Swaps the thumbnail source so the icon shows the new alignment; for example, RIGHT gives
        // the right-align icon.
        setThumbnailSource(ImageSource.create(iconOf(align)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(align.ordinal());
    }

    public static final Parcelable.Creator<TextStickerAlignOption> CREATOR = new Parcelable.Creator<TextStickerAlignOption>() {
        @Override
        public TextStickerAlignOption createFromParcel(Parcel in) {
            return new TextStickerAlignOption(in);
        }

        @Override
        public TextStickerAlignOption[] newArray(int size) {
            return new TextStickerAlignOption[size];
        }
    };
}

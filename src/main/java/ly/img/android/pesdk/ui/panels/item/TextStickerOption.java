/*
 * A list option for the text tool that adds nothing to OptionItem except its own parcel type. An
 * unparcelled option therefore comes back as a TextStickerOption, and subclasses such as
 * TextStickerColorOption can build on its Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the text options tool; the panel acts on its id.
 */
public class TextStickerOption extends OptionItem {

    public TextStickerOption(int id, int nameRes, ImageSource icon) {
        super(id, nameRes, icon);
    }

    protected TextStickerOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TextStickerOption> CREATOR = new Parcelable.Creator<TextStickerOption>() {
        @Override
        public TextStickerOption createFromParcel(Parcel in) {
            return new TextStickerOption(in);
        }

        @Override
        public TextStickerOption[] newArray(int size) {
            return new TextStickerOption[size];
        }
    };
}

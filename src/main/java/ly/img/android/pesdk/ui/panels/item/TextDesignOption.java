/*
 * Base for the text design tool's options: an OptionItem with a string-resource name, an icon and
 * an int id, and no extra state. TextDesignColorOptionItem extends it. The parcel constructor
 * passes straight to OptionItem, so subclasses append their own fields after it.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the text design options tool; the panel acts on its id.
 */
public class TextDesignOption extends OptionItem {

    public TextDesignOption(int id, int nameRes, ImageSource icon) {
        super(id, nameRes, icon);
    }

    protected TextDesignOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TextDesignOption> CREATOR = new Parcelable.Creator<TextDesignOption>() {
        @Override
        public TextDesignOption createFromParcel(Parcel in) {
            return new TextDesignOption(in);
        }

        @Override
        public TextDesignOption[] newArray(int size) {
            return new TextDesignOption[size];
        }
    };
}

/*
 * A toggle for inverting a text design, with a fixed label and invert icon, so only the id is
 * passed in. isInverted and setInverted are another name for ToggleOption's checked state. The
 * inverted flag therefore lives, and is parceled, entirely in ToggleOption, and this class adds no
 * field.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * The toggle that inverts a text design (text cut out of its shapes); checked while inverted.
 */
public class TextDesignInvertOption extends ToggleOption {

    public TextDesignInvertOption(int id) {
        super(id, R.string.pesdk_textDesign_button_invert, ImageSource.create(R.drawable.imgly_icon_invert));
    }

    protected TextDesignInvertOption(Parcel in) {
        super(in);
    }

    public boolean isInverted() {
        return isChecked();
    }

    public void setInverted(boolean inverted) {
        // Writes the same checked state that isInverted reads, so the two always agree.
        setChecked(inverted);
    }

    public static final Parcelable.Creator<TextDesignInvertOption> CREATOR = new Parcelable.Creator<TextDesignInvertOption>() {
        @Override
        public TextDesignInvertOption createFromParcel(Parcel in) {
            return new TextDesignInvertOption(in);
        }

        @Override
        public TextDesignInvertOption[] newArray(int size) {
            return new TextDesignInvertOption[size];
        }
    };
}

package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A quick action of the text design options: 2 deletes the design, 5 adds a new one; the id
 * gives the name and icon.
 */
public class TextDesignQuickOption extends QuickOptionItem {

    public TextDesignQuickOption(int id) {
        super(id,
                id == 2 ? R.string.pesdk_textDesign_button_delete : R.string.pesdk_textDesign_button_add,
                ImageSource.create(id == 2 ? R.drawable.imgly_icon_delete : R.drawable.imgly_icon_add));
    }

    protected TextDesignQuickOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TextDesignQuickOption> CREATOR = new Parcelable.Creator<TextDesignQuickOption>() {
        @Override
        public TextDesignQuickOption createFromParcel(Parcel in) {
            return new TextDesignQuickOption(in);
        }

        @Override
        public TextDesignQuickOption[] newArray(int size) {
            return new TextDesignQuickOption[size];
        }
    };
}

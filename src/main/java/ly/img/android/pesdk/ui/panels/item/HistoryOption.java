package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The undo or redo option; it is checked while there is a step to undo or redo.
 */
public class HistoryOption extends ToggleOption {

    public HistoryOption(int id, int drawableRes, boolean enabled) {
        super(id, null, ImageSource.create(drawableRes), enabled);
    }

    protected HistoryOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HistoryOption> CREATOR = new Parcelable.Creator<HistoryOption>() {
        @Override
        public HistoryOption createFromParcel(Parcel in) {
            return new HistoryOption(in);
        }

        @Override
        public HistoryOption[] newArray(int size) {
            return new HistoryOption[size];
        }
    };
}

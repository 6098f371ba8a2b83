package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the frame tool (width, opacity, replace); width and opacity stay selected while
 * their slider shows.
 */
public class FrameOption extends OptionItem {

    public FrameOption(int id, int nameRes, ImageSource icon) {
        super(id, nameRes, icon);
    }

    protected FrameOption(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public static final Parcelable.Creator<FrameOption> CREATOR = new Parcelable.Creator<FrameOption>() {
        @Override
        public FrameOption createFromParcel(Parcel in) {
            return new FrameOption(in);
        }

        @Override
        public FrameOption[] newArray(int size) {
            return new FrameOption[size];
        }
    };
}

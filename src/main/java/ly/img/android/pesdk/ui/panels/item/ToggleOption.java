/*
 * An option with an on/off state and an optional custom row layout. onBind shows the checked flag
 * by marking the bound row view as activated, so a changed state reaches the screen only when the
 * row is bound again. A layout of 0 means the parent's layout is used. Both fields are parcelled
 * after the parent's data, checked first and then layout.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option that is on or off (e.g. play, mute); its row shows the state as activated.
 */
public class ToggleOption extends OptionItem {

    private boolean checked;
    private final int layout;

    public ToggleOption(int id, int nameRes, ImageSource icon) {
        this(id, nameRes, icon, false, 0);
    }

    public ToggleOption(int id, int nameRes, ImageSource icon, boolean checked, int layout) {
        super(id, nameRes, icon);
        this.checked = checked;
        this.layout = layout;
    }

    public ToggleOption(int id, String name, ImageSource icon, boolean checked) {
        super(id, name, icon);
        this.checked = checked;
        this.layout = 0;
    }

    protected ToggleOption(Parcel in) {
        super(in);
        // The flag travels as an int where 1 means checked, and any other value reads as
        // unchecked.
        checked = in.readInt() == 1;
        layout = in.readInt();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getLayout() {
        // For example, the three-argument constructor stores layout 0, so that option falls back
        // to super.getLayout().
        return layout != 0 ? layout : super.getLayout();
    }

    @Override
    public void onBind(View itemView) {
        super.onBind(itemView);
        itemView.setActivated(checked);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(layout);
    }

    public static final Parcelable.Creator<ToggleOption> CREATOR = new Parcelable.Creator<ToggleOption>() {
        @Override
        public ToggleOption createFromParcel(Parcel in) {
            return new ToggleOption(in);
        }

        @Override
        public ToggleOption[] newArray(int size) {
            return new ToggleOption[size];
        }
    };
}

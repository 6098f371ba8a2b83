/*
 * Base of the option lists' entries: it adds an int id, which panels compare to choose an action,
 * to AbstractItem's name and icon. The id is written to the parcel after the superclass fields,
 * and the parcel constructor reads it back in that same order. Subclasses therefore append their
 * own fields after calling super.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of an option list (e.g. the quick options under a tool): the panel acts on its id.
 */
public class OptionItem extends AbstractItem {

    private final int id;

    public OptionItem(int id, int nameRes, ImageSource icon) {
        super(nameRes, icon);
        this.id = id;
    }

    public OptionItem(int id, String name, ImageSource icon) {
        super(name, icon);
        this.id = id;
    }

    protected OptionItem(Parcel in) {
        super(in);
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean isSelectable() {
        // Default for plain options; subclasses such as FrameOption and BrushOption override it to
        // true.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
}

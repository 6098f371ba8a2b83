package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.linker.ConfigMap;

/**
 * A crop aspect row that holds an aspect and its turned form (e.g. 16 : 9 and 9 : 16): a click on
 * the selected row toggles between them, and a lookup by either id finds the row.
 */
public class ToggleAspectItem extends CropAspectItem implements MultiIdItem {
    private final CropAspectItem first;
    private final CropAspectItem second;
    private boolean toggled = false;

    public ToggleAspectItem(CropAspectItem first, CropAspectItem second) {
        super(first.getId());
        this.first = first;
        this.second = second;
    }

    /**
     * The side that is shown and applied.
     */
    public CropAspectItem getCurrentItem() {
        return toggled ? second : first;
    }

    public void toggle() {
        toggled = !toggled;
    }

    /**
     * Shows the side with this id (the aspect the crop has now).
     */
    public void setId(String id) {
        toggled = second.getId().equals(id);
    }

    @Override
    public String getId() {
        return getCurrentItem().getId();
    }

    @Override
    public List<String> getIds() {
        return Arrays.asList(first.getId(), second.getId());
    }

    @Override
    public String resolveName(ConfigMap config) {
        return getName() != null ? getName() : getCurrentItem().resolveName(config);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(first, flags);
        dest.writeParcelable(second, flags);
        dest.writeByte((byte) (toggled ? 1 : 0));
    }

    protected ToggleAspectItem(Parcel in) {
        super(in);
        first = in.readParcelable(CropAspectItem.class.getClassLoader());
        second = in.readParcelable(CropAspectItem.class.getClassLoader());
        toggled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ToggleAspectItem> CREATOR = new Parcelable.Creator<ToggleAspectItem>() {
        public ToggleAspectItem createFromParcel(Parcel source) {return new ToggleAspectItem(source);}

        public ToggleAspectItem[] newArray(int size) {return new ToggleAspectItem[size];}
    };
}

/*
 * Represents one BlendMode as a selectable list item shown through BlendModeViewHolder, with the
 * constant's name as the item id. Equality, hashing and the parcel use the enum field itself
 * rather than that id.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import blend.BlendMode;

import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

import blendres.BlendModeLayout;

/**
 * Item that represent an image blend mode.
 */
public class BlendModeItem extends AbstractIdItem {
    protected BlendMode blendMode;

    /**
     * Creates an Item with a given name and  blend mode
     *
     * @param nameId    the string resource id of the name
     * @param blendMode the blend mode
     */
    public BlendModeItem(int nameId, BlendMode blendMode) {
        // blendMode.name() is evaluated before the parent constructor runs, so the mode must be
        // non-null here; the parent looks up nameId as a string resource.
        super(blendMode.name(), nameId);
        this.blendMode = blendMode;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    @Override
    public int getLayout() {
        return BlendModeLayout.ITEM;
    }

    @Override
    public Class getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlendModeItem that = (BlendModeItem) o;

        // Compares the enum constants by identity, which replaces the parent's id comparison.
        return blendMode == that.blendMode;

    }

    @Override
    public int hashCode() {
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as the ordinal after the parent's name, thumbnail and id, with -1 for null. The
        // parcel constructor maps it back through values(), so both sides need the same constant
        // order.
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

    protected BlendModeItem(Parcel in) {
        super(in);
        int tmpBlendMode = in.readInt();
        this.blendMode = tmpBlendMode == -1 ? null : BlendMode.values()[tmpBlendMode];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BlendModeItem> CREATOR = new Parcelable.Creator<BlendModeItem>() {
        public BlendModeItem createFromParcel(Parcel source) {return new BlendModeItem(source);}

        public BlendModeItem[] newArray(int size) {return new BlendModeItem[size];}
    };
}

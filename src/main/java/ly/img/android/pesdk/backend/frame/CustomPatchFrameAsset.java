/*
 * Describes a patch-style picture frame as an inside mode plus one image group per edge (top,
 * left, bottom, right), and carries it through Android Parcels. The public constructor fills in
 * defaults for null arguments. The Parcel constructor restores the fields exactly as they were
 * written, which can include a null layout.
 */
package ly.img.android.pesdk.backend.frame;

import android.os.Parcel;
import android.os.Parcelable;

import frame.InsideMode;

public class CustomPatchFrameAsset implements Parcelable {
    InsideMode layout;

    FrameImageGroup topGroup;
    FrameImageGroup leftGroup;
    FrameImageGroup bottomGroup;
    FrameImageGroup rightGroup;

    /**
     * The parameter order is top, left, right, bottom, which differs from the field and parcel
     * order. A null mode becomes HorizontalInside, and a null group becomes an empty
     * FrameImageGroup with no tiles.
     */
    public CustomPatchFrameAsset(InsideMode insideMode, FrameImageGroup top, FrameImageGroup left, FrameImageGroup right, FrameImageGroup bottom) {
        layout = insideMode == null ? InsideMode.HorizontalInside : insideMode;
        this.topGroup = top == null ? new FrameImageGroup() : top;
        this.leftGroup = left == null ? new FrameImageGroup() : left;
        this.bottomGroup = bottom == null ? new FrameImageGroup() : bottom;
        this.rightGroup = right == null ? new FrameImageGroup() : right;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The mode is stored as its enum ordinal, with -1 for null, so reordering the InsideMode
        // constants changes how earlier parcels decode.
        dest.writeInt(this.layout == null ? -1 : this.layout.ordinal());
        dest.writeParcelable(this.topGroup, flags);
        dest.writeParcelable(this.leftGroup, flags);
        dest.writeParcelable(this.bottomGroup, flags);
        dest.writeParcelable(this.rightGroup, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomPatchFrameAsset> CREATOR = new Creator<CustomPatchFrameAsset>() {
        @Override
        public CustomPatchFrameAsset createFromParcel(Parcel source) {
            return new CustomPatchFrameAsset(source);
        }

        @Override
        public CustomPatchFrameAsset[] newArray(int size) {
            return new CustomPatchFrameAsset[size];
        }
    };

    protected CustomPatchFrameAsset(Parcel in) {
        int tmpLayout = in.readInt();
        this.layout = tmpLayout == -1 ? null : InsideMode.values()[tmpLayout];
        // Groups must be read in the same top, left, bottom, right order that writeToParcel writes
        // them.
        this.topGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
        this.leftGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
        this.bottomGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
        this.rightGroup = in.readParcelable(FrameImageGroup.class.getClassLoader());
    }
}

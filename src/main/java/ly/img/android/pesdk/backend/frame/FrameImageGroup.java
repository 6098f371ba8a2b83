/*
 * Describes one frame edge: optional start, center and end ImageTiles, how the center fills its
 * space, and a scale value, all Parcelable. The renderer skips any null tile, so the no-arg
 * constructor yields an edge that draws nothing.
 */
package ly.img.android.pesdk.backend.frame;

import android.os.Parcel;
import android.os.Parcelable;

import frame.TileMode;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrameImageGroup implements Parcelable {
    /**
     * These defaults are kept by the no-arg constructor. The four-argument constructor sets
     * tileMode exactly as passed, even null, but leaves scale at 0.2.
     */
    TileMode tileMode = TileMode.Repeat;

    ImageTile startTile = null;
    ImageTile centerTile = null;
    ImageTile endTile = null;
    float scale = 0.2f;

    public FrameImageGroup() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as an ordinal with -1 for null. The write order here must match the read order
        // in the Parcel constructor.
        dest.writeInt(this.tileMode == null ? -1 : this.tileMode.ordinal());
        dest.writeParcelable(this.startTile, flags);
        dest.writeParcelable(this.centerTile, flags);
        dest.writeParcelable(this.endTile, flags);
        dest.writeFloat(this.scale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrameImageGroup> CREATOR = new Creator<FrameImageGroup>() {
        @Override
        public FrameImageGroup createFromParcel(Parcel source) {
            return new FrameImageGroup(source);
        }

        @Override
        public FrameImageGroup[] newArray(int size) {
            return new FrameImageGroup[size];
        }
    };

    public FrameImageGroup(
            ImageSource start,
            ImageSource center,
            TileMode tileMode,
            ImageSource end
    ) {
        this.tileMode = tileMode;
        // A null ImageSource leaves its tile null, so that piece is skipped when drawing.
        this.startTile = start == null ? null : new ImageTile(start);
        this.centerTile = center == null ? null : new ImageTile(center);
        this.endTile = end == null ? null : new ImageTile(end);
    }

    protected FrameImageGroup(Parcel in) {
        int tmpTileMode = in.readInt();
        this.tileMode = tmpTileMode == -1 ? null : TileMode.values()[tmpTileMode];
        this.startTile = in.readParcelable(ImageTile.class.getClassLoader());
        this.centerTile = in.readParcelable(ImageTile.class.getClassLoader());
        this.endTile = in.readParcelable(ImageTile.class.getClassLoader());
        this.scale = in.readFloat();
    }
}

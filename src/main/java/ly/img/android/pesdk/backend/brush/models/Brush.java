/*
 * Holds fixed brush settings: size, hardness, spacing and an int type. These can be compared,
 * hashed and sent through an Android Parcel. The public constructor clamps the size and derives
 * the spacing from it. The Parcel constructor restores the four stored values exactly as
 * writeToParcel wrote them, in the same order.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Brush implements Parcelable {
    public final double size;
    public final double hardness;
    public final double spacing;
    public final int type;

    public Brush(double size, double hardness, int type) {
        this.type = type;
        // Sizes below 0.00001, including zero and negative values, are raised to 0.00001.
        this.size = size < 0.00001 ? 0.00001 : size;
        this.hardness = hardness;
        // Uses the size argument rather than the clamped field: a tenth of it, floored at
        // 0.000001. For example, size 0.2 gives spacing 0.02, and size 0 gives 0.000001.
        this.spacing = Math.max(size / 10.0, 0.000001);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Brush brush = (Brush) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
        // bit-based hashCode below.
        if (Double.compare(brush.size, size) != 0) {
            return false;
        }
        if (Double.compare(brush.hardness, hardness) != 0) {
            return false;
        }
        if (Double.compare(brush.spacing, spacing) != 0) {
            return false;
        }
        return type == brush.type;

    }

    @Override
    public int hashCode() {
        long temp;
        int result;
        // Folds each double's 64-bit pattern to 32 bits by XORing its high and low halves, then
        // combines the fields with the usual multiplier 31.
        temp = Double.doubleToLongBits(size);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(hardness);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(spacing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + type;
        return result;
    }

    public static final Creator<Brush> CREATOR = new Creator<Brush>() {
        @Override
        public Brush createFromParcel(Parcel in) {
            return new Brush(in);
        }

        @Override
        public Brush[] newArray(int size) {
            return new Brush[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(size);
        dest.writeDouble(hardness);
        dest.writeDouble(spacing);
        dest.writeInt(type);
    }

    /**
     * Reads the fields in writeToParcel's order without clamping or recomputing spacing, so a
     * brush round-trips unchanged.
     */
    protected Brush(Parcel in) {
        size = in.readDouble();
        hardness = in.readDouble();
        spacing = in.readDouble();
        type = in.readInt();
    }
}

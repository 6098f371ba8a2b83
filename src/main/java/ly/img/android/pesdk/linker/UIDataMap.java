/*
 * Parcelable wrapper around a SparseArray of values keyed by int. writeToParcel writes the array.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the array back.
 */
package ly.img.android.pesdk.linker;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;


public class UIDataMap<Data> implements Parcelable{

    private SparseArray<Data> values = new SparseArray<Data>();

    /**
     * Used by the platform to unparcel instances and to size typed arrays of them.
     */
    public static final Parcelable.Creator<UIDataMap> CREATOR = new Parcelable.Creator<UIDataMap>() {
        @Override
        public UIDataMap createFromParcel(Parcel in) {
            return new UIDataMap(in);
        }

        @Override
        public UIDataMap[] newArray(int size) {
            return new UIDataMap[size];
        }
    };


    /**
     * Replaces the empty array from the field initializer with the one read from the parcel.
     */
    protected UIDataMap(Parcel in) {
        // Values are read with the class loader of this class, which also resolves app-defined
        // types.
        values = in.readSparseArray(UIDataMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

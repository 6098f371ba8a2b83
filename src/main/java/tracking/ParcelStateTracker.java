package tracking;

import android.os.Parcel;

/**
 * Writes the class name of a state in front of its parcelled fields and checks it when they are
 * read back, so a parcel that is read by the wrong class fails at once.
 */
public final class ParcelStateTracker {
    private ParcelStateTracker() {
    }

    public static void writeMarker(Class<?> stateClass, Parcel dest) {
        dest.writeString(stateClass.getName());
    }

    public static void readMarker(Class<?> stateClass, Parcel in) {
        String marker = in.readString();
        if (!stateClass.getName().equals(marker)) {
            throw new IllegalStateException("Parcel holds " + marker + ", not " + stateClass.getName());
        }
    }
}

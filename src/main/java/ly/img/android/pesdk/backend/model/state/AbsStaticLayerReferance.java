/*
 * Stands in the layer list for another settings object by remembering only that object's class,
 * and looks up the live instance in a holder when asked. It has no layer of its own and is neither
 * revertible nor transient. It is parcelled as the base state followed by the class.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.layer.base.LayerCallbacks;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public class AbsStaticLayerReferance extends AbsLayerSettings {

    private Class settingsClass;

    AbsStaticLayerReferance(Settings settings) {
        // Only the runtime class is kept, not the instance, so getFromHolder returns whichever
        // instance of that class the given holder supplies.
        settingsClass = settings.getClass();
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    protected LayerCallbacks createLayer() {
        // Returns null; getOrCreateLayer then returns the empty layer.
        return null;
    }

    @Override
    public String getSettingsName() {
        return null;
    }

    public AbsLayerSettings getFromHolder(SettingsHolderInterface settingsHolder) {
        return (AbsLayerSettings) settingsHolder.getSettingsModel(settingsClass);
    }

    @Override
    public float getAspectRatio() {
        return 1f;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Class is Serializable, so the class itself goes into the parcel. The Parcel constructor
        // reads it back after the base state, so both sides must keep this order.
        dest.writeSerializable(settingsClass);
    }

    protected AbsStaticLayerReferance(Parcel in) {
        super(in);
        settingsClass = (Class) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR = new Parcelable.Creator<AbsStaticLayerReferance>() {
        @Override
        public AbsStaticLayerReferance createFromParcel(Parcel source) {
            return new AbsStaticLayerReferance(source);
        }

        @Override
        public AbsStaticLayerReferance[] newArray(int size) {
            return new AbsStaticLayerReferance[size];
        }
    };
}

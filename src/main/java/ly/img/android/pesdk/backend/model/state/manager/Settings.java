package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A state that is parcelled with a {@link SettingsList} and can be saved to and restored from a
 * {@link SettingsMemento} (undo/redo). A restore fires "&lt;SimpleName&gt;.STATE_REVERTED".
 */
public abstract class Settings extends SettingsState implements Parcelable, Cloneable {

    protected Settings() {
        super();
    }

    protected Settings(@Nullable Parcel in) {
        super(in);
    }

    /**
     * Called once after the settings have been attached to their first holder.
     */
    protected void initSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return false if undo/redo must leave these settings as they are.
     */
    public boolean isRevertible() {
        return true;
    }

    public SettingsMemento createMemento() {
        SettingsMemento memento = new SettingsMemento(getClass());
        onSaveState(memento);
        return memento;
    }

    public void restoreMemento(SettingsMemento memento) {
        onRestoreState(memento);
        notifyChanged(getClass().getSimpleName() + ".STATE_REVERTED");
    }

    /**
     * Puts the revertible values into the memento.
     */
    protected void onSaveState(SettingsMemento memento) {
    }

    /**
     * Sets the values of the memento.
     */
    protected void onRestoreState(SettingsMemento memento) {
    }

    /**
     * The saved values of one settings instance, in a fixed order. It can be parcelled with the
     * history.
     */
    public static class SettingsMemento {
        final Class<?> settingsClass;
        final List<Object> values;

        public SettingsMemento(Class<?> settingsClass) {
            this.settingsClass = settingsClass;
            this.values = new ArrayList<>();
        }

        public SettingsMemento(Parcel in) {
            settingsClass = (Class<?>) in.readSerializable();
            values = readValues(in, settingsClass.getClassLoader());
        }

        public void add(Object value) {
            values.add(value);
        }

        public Object get(int index) {
            return index < values.size() ? values.get(index) : null;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(settingsClass);
            writeValues(dest, values);
        }

        /**
         * @return true if the other memento holds other values.
         */
        public boolean differs(@Nullable SettingsMemento other) {
            return other == null || settingsClass != other.settingsClass
                || !Arrays.deepEquals(values.toArray(), other.values.toArray());
        }

        /** Equal when it holds equal values, so that a layer list's mementos compare by value in {@link #differs}. */
        @Override
        public boolean equals(Object other) {
            return other instanceof SettingsMemento && !differs((SettingsMemento) other);
        }

        @Override
        public int hashCode() {
            return settingsClass.hashCode();
        }

        /**
         * Attaches settings held in the memento (a layer list) to the handler.
         */
        public void bind(StateHandler stateHandler) {
            for (Object value : values) {
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        if (item instanceof Settings && ((Settings) item).isDetached()) {
                            ((Settings) item).attachToHandler(stateHandler);
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes the values; a value that can not be parcelled is written as null.
     */
    static void writeValues(Parcel dest, List<?> values) {
        dest.writeInt(values.size());
        Parcel scratch = Parcel.obtain();
        try {
            for (Object value : values) {
                try {
                    scratch.setDataPosition(0);
                    scratch.writeValue(value);
                } catch (RuntimeException e) {
                    value = null;
                }
                dest.writeValue(value);
            }
        } finally {
            scratch.recycle();
        }
    }

    static List<Object> readValues(Parcel in, ClassLoader loader) {
        int size = in.readInt();
        ArrayList<Object> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(in.readValue(loader));
        }
        return values;
    }
}

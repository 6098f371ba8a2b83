package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ly.img.android.pesdk.backend.model.state.manager.ImglyPersistableState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class HistoryState extends ImglyPersistableState {
    /**
     * Base snapshot that level 0 starts from
     */
    private final c_2 u;

    /**
     * True if this state was read from a parcel
     */
    private final boolean v;

    /**
     * History positions
     */
    private final SparseIntArray r = new SparseIntArray();

    /**
     * History lists for any level
     */
    private final b_2 s = new b_2();

    /**
     * Settings classes registered for each level
     */
    private final SparseArray t = new SparseArray();

    /**
     * Settings classes read from a parcel, committed to level 0 later
     */
    private Class[] w = null;

    public HistoryState() {
        super();
        u = new c_2();
        v = false;
        // Level 0 gets an empty class registration so writeToParcel always has an entry for it,
        // even before any other level registers classes.
        setLevelClasses(0); // Since we always need level 0
    }

    /**
     * This will apply Settings from the pending classes to the History
     */
    public void commitRestoredClasses() {
        // Runs once, for a state read from a parcel: the class list is cleared afterwards, so a
        // second call does nothing.
        if (w != null && w.length > 0) {
            // f returns -1 when the new snapshot equals the current one; the position is then left
            // as it was.
            int position = s.get(0).f(w);
            if (position >= 0) {
                r.append(0, position);
            }
            w = null;
        }
    }

    /**
     * A state read from a parcel commits its class list once all settings are attached.
     */
    @Override
    protected void initSettings() {
        super.initSettings();
        commitRestoredClasses();
    }

    protected c_2 Z(int historyLevel) {
        return c0(historyLevel, 1);
    }


    protected c_2 b0(int historyLevel) {
        return c0(historyLevel, -1);
    }

    protected c_2 c0(int historyLevel, int historyDirection) {
        // The position is clamped first, so an index one step past either end still reaches
        // d_2.get, which returns null above the list or the base snapshot below it.
        return s.get(historyLevel).get(a0(historyLevel) + historyDirection);
    }

    public boolean d0() {
        return v;
    }

    /**
     * Returns true if there are redos
     */
    public boolean hasRedo(int level) {
        // size() counts the base slot as well, so one stored snapshot gives size 2 and a redo
        // exists while the position is below 1.
        return s.get(level).size() - 1 > a0(level);
    }

    /**
     * Returns true if there are undos
     */
    public boolean hasUndo(int level) {
        return a0(level) > 0;
    }

    /**
     * Clear the level 0 history list, its position and the base snapshot
     */
    public void h0() {
        s.get(0).clear();
        r.put(0, 0);
        u.a.clear();
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * Do one Redo in history level
     */
    public void redo(int level) {
        // The position moves even when no snapshot is found, but a0 clamps it on every read, so a
        // stored value out of range has no effect.
        c_2 snapshot = Z(level);
        r.append(level, a0(level) + 1);
        if (snapshot != null) {
            snapshot.h();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * Registers the Settings classes of a history level
     */
    public final void setLevelClasses(int level, Class... classesForLevel) {
        t.append(level, classesForLevel);
    }

    /**
     * Clear a specific history level list
     */
    public void clearLevel(int level) {
        s.get(level).clear();
        dispatchEvent("HistoryState.HISTORY_LEVEL_LIST_CREATED");
    }

    /**
     * Go back to the start of history level
     */
    public void rewind(int level) {
        c_2 snapshot = s.get(level).get(0);
        // Position 0 is the level's base, so undos and redos for this level are then measured from
        // there.
        r.append(level, 0);
        if (snapshot != null) {
            snapshot.h();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * Commits a snapshot of the classes to the level if it differs from the current one
     */
    public final void commitClasses(int level, Class... classes) {

        int position = s.get(level).f(classes);
        // f already returns size(), and size() includes the base slot, so after the first commit
        // the position is 1 and points at the new snapshot.
        if (position >= 0) {
            r.append(level, position);
            dispatchEvent("HistoryState.HISTORY_CREATED");
        }
    }

    /**
     * Records the memento of settingsClass in the base snapshot, unless restored from a parcel
     */
    public void saveBaseMemento(Class settingsClass, Settings.SettingsMemento memento) {
        // A state read from a parcel keeps the base snapshot it was written with and ignores later
        // mementos.
        if (!v) {
            u.g(settingsClass, memento);
        }
    }

    /**
     * Do one Undo in history level
     */
    public void undo(int level) {
        c_2 snapshot = b0(level);
        r.append(level, a0(level) - 1);
        if (snapshot != null) {
            snapshot.h();
            dispatchEvent("HistoryState.UNDO");
        }
    }

    /**
     * Removes the registered classes of a level
     */
    public void removeLevelClasses(int level) {
        t.remove(level);
    }


    public final void replaceSettings(int level, Class... classesForLevel) {
        s.get(level).g(classesForLevel);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    public final void saveMissingSettings(int level, Class... classesForLevel) {
        s.get(level).h(classesForLevel);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * Current position of a level, clamped to its history list
     */
    public int a0(int historyLevel) {
        // Example: a stored position of 7 on a list of size 3 reads as 2, and a negative value
        // reads as 0.
        return Math.min(
                Math.max(r.get(historyLevel, 0), 0),
                s.get(historyLevel).size() - 1
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        u.i(dest, flags);

        // Only level 0 is written: its position and then its list. The SparseIntArray keeps keys
        // sorted, so index 0 is level 0 whenever that level has a position.
        if (r.size() != 0) {
            dest.writeByte((byte) 1);
            dest.writeInt(r.valueAt(0));
            s.valueAt(0).j(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }

        // Classes from all levels are merged in a set, so a class registered on two levels is
        // written only once.
        HashSet<Class> saveList = new HashSet<>();
        for (int i = 0; i < t.size(); i++) {
            Class[] classesForLevel = (Class[]) t.valueAt(i);
            saveList.addAll(Arrays.asList(classesForLevel));
        }

        dest.writeInt(saveList.size());

        for (Class saveClass : saveList) {
            dest.writeSerializable(saveClass);
        }
    }

    @Override
    protected void onBind() {
        super.onBind();

        StateHandler handler = getStateHandler();
        if (handler != null) {
            for (int i = 0; i < s.size(); i++) {
                d_2 level = s.valueAt(i);
                for (c_2 settingsSnapshot : level) {
                    settingsSnapshot.f(handler);
                }
            }
            // The base snapshot is bound last, after every level snapshot.
            u.f(handler);
        }
    }

    protected HistoryState(Parcel in) {
        super(in);
        u = new c_2(in);
        v = true;
        setLevelClasses(0); // Since we always need level 0
        // The read order must match writeToParcel: base snapshot, a flag byte, position and list,
        // then the class list.
        if (in.readByte() == 1) {
            r.append(0, in.readInt());
            s.append(0, new d_2(in));
        }

        // The classes are kept until commitRestoredClasses commits them, because the Settings instances looked up
        // through n are needed to take the snapshot.
        w = new Class[in.readInt()];

        for (int i = 0; i < w.length; i++) {
            w[i] = (Class) in.readSerializable();
        }
    }

    public static final Creator<HistoryState> CREATOR = new Creator<HistoryState>() {
        @Override
        public HistoryState createFromParcel(Parcel in) {
            return new HistoryState(in);
        }

        @Override
        public HistoryState[] newArray(int size) {
            return new HistoryState[size];
        }
    };

    private class b_2 extends SparseArray<d_2> {
        /**
         * Returns History Level list by level number, creating it if missing
         *
         * @param level the level you want to get
         * @return the level's history list
         */
        @Override
        public d_2 get(int level) {
            // get never returns null: a missing level list is created and stored on first access.
            d_2 list = super.get(level);
            if (list == null) {
                list = new d_2(level);
                this.put(level, list);
            }
            return list;
        }
    }

    private class d_2 extends ArrayList<c_2> {
        /**
         * Number of this level. Position 0 refers to the base snapshot for level 0,
         * else to the current snapshot of the level below.
         */
        private final int a;

        private d_2(int index) {
            super();
            this.a = index;
        }

        private d_2(Parcel in) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                this.add(new c_2(in));
            }
            this.a = in.readInt();
        }

        private void j(Parcel dest, int flags) {
            dest.writeInt(super.size());

            for (int i = 0; i < super.size(); i++) {
                super.get(i).i(dest, flags);
            }
            dest.writeInt(a);
        }

        public void b(int position) {
            int theSize = this.size();
            // Keeps indices 0..position and drops the rest. Index 0 is the virtual base slot, so
            // the shifted removeRange below drops stored snapshots from index position onward.
            if (theSize > 0 && theSize >= position + 1) {
                removeRange(position + 1, theSize);
            }
        }

        @Override
        public c_2 get(int location) {
            // Index 0 is the base and not stored, so stored snapshot k is at logical index k+1.
            location -= 1;
            if (location >= 0) {
                return location < super.size() ? super.get(location) : null;
            } else {
                // Level 0 starts from the base snapshot u; every higher level starts from the
                // current snapshot of the level below, so undoing a level returns to that state.
                return a <= 0 ? u : s.get(a - 1).e();
            }
        }

        public c_2 e() {
            return get(a0(a));
        }

        public final int f(Class... classes) {
            c_2 newSnapshot = new c_2();

            // Save all SettingsMembers for level in snapshot
            for (Class classe : classes) {
                newSnapshot.g(classe, ((Settings) getStateModel(classe)).createMemento());
            }

            // Only a snapshot that differs from the current one is stored
            if (e().e(newSnapshot)) {
                // Cuts off any redo entries above the current position before appending, as a new
                // commit replaces the redo branch.
                b(a0(a));
                add(newSnapshot);
                return size();
            }

            return -1;
        }

        public final void g(Class... classes) {
            c_2 snapshot = e();

            for (Class classe : classes) {
                snapshot.g(classe, ((Settings) getStateModel(classe)).createMemento());
            }
        }

        public final void h(Class... classes) {
            c_2 snapshot = e();

            for (Class classe : classes) {
                // Only classes that have no entry yet are added; an existing memento, or a stored
                // null, is kept.
                if (!snapshot.d(classe)) {
                    Settings.SettingsMemento memento = ((Settings) getStateModel(classe)).createMemento();
                    if (memento != null) {
                        snapshot.g(classe, memento);
                    }
                }
            }
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            // Maps logical indices (base at 0) back to stored indices.
            super.removeRange(fromIndex - 1, toIndex - 1);
        }

        @Override
        public int size() {
            return super.size() + 1;
        }

    }

    private class c_2 {
        private final HashMap a = new HashMap();

        private c_2() { }

        private c_2(Parcel in) {
            int size = in.readInt();

            for (int i = 0; i < size; i++) {
                Class classKey = (Class) in.readSerializable();
                // Null mementos are written with flag 0 and read back as null values, so the key
                // set stays the same.
                boolean isNull = in.readByte() != 1;
                if (!isNull) {
                    a.put(classKey, new Settings.SettingsMemento(in));
                } else {
                    a.put(classKey, null);
                }
            }
        }

        private void f(StateHandler stateHandler) {
            Collection<Settings.SettingsMemento> values = a.values();
            for (Settings.SettingsMemento memento : values) {
                if (memento != null) {
                    memento.bind(stateHandler);
                }
            }
        }

        private void i(Parcel dest, int flags) {
            dest.writeInt(a.size());
            Set<Map.Entry> entries = a.entrySet();
            for (Map.Entry entry : entries) {
                dest.writeSerializable((Serializable) entry.getKey());

                Settings.SettingsMemento memento = (Settings.SettingsMemento) entry.getValue();
                if (memento != null) {
                    dest.writeByte((byte) 1);
                    memento.writeToParcel(dest, flags);
                } else {
                    dest.writeByte((byte) 0);
                }
            }
        }

        protected boolean d(Class classe) {
            return a.containsKey(classe);
        }

        /**
         * The check goes over the other snapshot's keys only: keys found only in this snapshot do
         * not count. A key missing here also counts as a difference.
         */
        protected boolean e(c_2 oldSnapshot) {
            Set entries = oldSnapshot.a.entrySet();
            for (Object obj : entries) {
                Map.Entry entry = (Map.Entry) obj;
                Settings.SettingsMemento snapshotMemento = (Settings.SettingsMemento) a.get(entry.getKey());
                Settings.SettingsMemento oldMemento = (Settings.SettingsMemento) entry.getValue();

                if (snapshotMemento == null || snapshotMemento.differs(oldMemento)) {
                    return true;
                }
            }

            return false;
        }

        public void g(Class classe, Settings.SettingsMemento n) {
            a.put(classe, n);
        }

        protected void h() {
            Set set = a.entrySet();
            for (Object obj : set) {
                Map.Entry entry = (Map.Entry) obj;
                Settings settings = (Settings) getStateModel((Class) entry.getKey());
                // Only settings for which F is true get their memento restored; the others keep
                // their current values.
                if (settings.isRevertible()) {
                    settings.restoreMemento((Settings.SettingsMemento) entry.getValue());
                }
            }
        }

    }
}

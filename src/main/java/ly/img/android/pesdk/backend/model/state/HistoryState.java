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
    private final Snapshot baseSnapshot;

    /**
     * True if this state was read from a parcel
     */
    private final boolean restoredFromParcel;

    /**
     * History positions
     */
    private final SparseIntArray positions = new SparseIntArray();

    /**
     * History lists for any level
     */
    private final LevelLists levelLists = new LevelLists();

    /**
     * Settings classes registered for each level
     */
    private final SparseArray levelClasses = new SparseArray();

    /**
     * Settings classes read from a parcel, committed to level 0 later
     */
    private Class[] restoredClasses = null;

    public HistoryState() {
        super();
        baseSnapshot = new Snapshot();
        restoredFromParcel = false;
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
        if (restoredClasses != null && restoredClasses.length > 0) {
            // commit returns -1 when the new snapshot equals the current one; the position is then left
            // as it was.
            int position = levelLists.get(0).commit(restoredClasses);
            if (position >= 0) {
                positions.append(0, position);
            }
            restoredClasses = null;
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

    protected Snapshot getNextSnapshot(int historyLevel) {
        return getSnapshotBeside(historyLevel, 1);
    }


    protected Snapshot getPreviousSnapshot(int historyLevel) {
        return getSnapshotBeside(historyLevel, -1);
    }

    protected Snapshot getSnapshotBeside(int historyLevel, int historyDirection) {
        // The position is clamped first, so an index one step past either end still reaches
        // LevelList.get, which returns null above the list or the base snapshot below it.
        return levelLists.get(historyLevel).get(getPosition(historyLevel) + historyDirection);
    }

    public boolean isRestoredFromParcel() {
        return restoredFromParcel;
    }

    /**
     * Returns true if there are redos
     */
    public boolean hasRedo(int level) {
        // size() counts the base slot as well, so one stored snapshot gives size 2 and a redo
        // exists while the position is below 1.
        return levelLists.get(level).size() - 1 > getPosition(level);
    }

    /**
     * Returns true if there are undos
     */
    public boolean hasUndo(int level) {
        return getPosition(level) > 0;
    }

    /**
     * Clear the level 0 history list, its position and the base snapshot
     */
    public void resetHistory() {
        levelLists.get(0).clear();
        positions.put(0, 0);
        baseSnapshot.mementos.clear();
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * Do one Redo in history level
     */
    public void redo(int level) {
        // The position moves even when no snapshot is found, but getPosition clamps it on every read, so a
        // stored value out of range has no effect.
        Snapshot snapshot = getNextSnapshot(level);
        positions.append(level, getPosition(level) + 1);
        if (snapshot != null) {
            snapshot.restore();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * Registers the Settings classes of a history level
     */
    public final void setLevelClasses(int level, Class... classesForLevel) {
        levelClasses.append(level, classesForLevel);
    }

    /**
     * Clear a specific history level list
     */
    public void clearLevel(int level) {
        levelLists.get(level).clear();
        dispatchEvent("HistoryState.HISTORY_LEVEL_LIST_CREATED");
    }

    /**
     * Go back to the start of history level
     */
    public void rewind(int level) {
        Snapshot snapshot = levelLists.get(level).get(0);
        // Position 0 is the level's base, so undos and redos for this level are then measured from
        // there.
        positions.append(level, 0);
        if (snapshot != null) {
            snapshot.restore();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * Commits a snapshot of the classes to the level if it differs from the current one
     */
    public final void commitClasses(int level, Class... classes) {

        int position = levelLists.get(level).commit(classes);
        // commit already returns size(), and size() includes the base slot, so after the first commit
        // the position is 1 and points at the new snapshot.
        if (position >= 0) {
            positions.append(level, position);
            dispatchEvent("HistoryState.HISTORY_CREATED");
        }
    }

    /**
     * Records the memento of settingsClass in the base snapshot, unless restored from a parcel
     */
    public void saveBaseMemento(Class settingsClass, Settings.SettingsMemento memento) {
        // A state read from a parcel keeps the base snapshot it was written with and ignores later
        // mementos.
        if (!restoredFromParcel) {
            baseSnapshot.put(settingsClass, memento);
        }
    }

    /**
     * Do one Undo in history level
     */
    public void undo(int level) {
        Snapshot snapshot = getPreviousSnapshot(level);
        positions.append(level, getPosition(level) - 1);
        if (snapshot != null) {
            snapshot.restore();
            dispatchEvent("HistoryState.UNDO");
        }
    }

    /**
     * Removes the registered classes of a level
     */
    public void removeLevelClasses(int level) {
        levelClasses.remove(level);
    }


    public final void replaceSettings(int level, Class... classesForLevel) {
        levelLists.get(level).replace(classesForLevel);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    public final void saveMissingSettings(int level, Class... classesForLevel) {
        levelLists.get(level).saveMissing(classesForLevel);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * Current position of a level, clamped to its history list
     */
    public int getPosition(int historyLevel) {
        // Example: a stored position of 7 on a list of size 3 reads as 2, and a negative value
        // reads as 0.
        return Math.min(
                Math.max(positions.get(historyLevel, 0), 0),
                levelLists.get(historyLevel).size() - 1
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        baseSnapshot.writeToParcel(dest, flags);

        // Only level 0 is written: its position and then its list. The SparseIntArray keeps keys
        // sorted, so index 0 is level 0 whenever that level has a position.
        if (positions.size() != 0) {
            dest.writeByte((byte) 1);
            dest.writeInt(positions.valueAt(0));
            levelLists.valueAt(0).writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }

        // Classes from all levels are merged in a set, so a class registered on two levels is
        // written only once.
        HashSet<Class> saveList = new HashSet<>();
        for (int i = 0; i < levelClasses.size(); i++) {
            Class[] classesForLevel = (Class[]) levelClasses.valueAt(i);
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
            for (int i = 0; i < levelLists.size(); i++) {
                LevelList level = levelLists.valueAt(i);
                for (Snapshot settingsSnapshot : level) {
                    settingsSnapshot.bind(handler);
                }
            }
            // The base snapshot is bound last, after every level snapshot.
            baseSnapshot.bind(handler);
        }
    }

    protected HistoryState(Parcel in) {
        super(in);
        baseSnapshot = new Snapshot(in);
        restoredFromParcel = true;
        setLevelClasses(0); // Since we always need level 0
        // The read order must match writeToParcel: base snapshot, a flag byte, position and list,
        // then the class list.
        if (in.readByte() == 1) {
            positions.append(0, in.readInt());
            levelLists.append(0, new LevelList(in));
        }

        // The classes are kept until commitRestoredClasses commits them, because the Settings instances looked up
        // through getStateModel are needed to take the snapshot.
        restoredClasses = new Class[in.readInt()];

        for (int i = 0; i < restoredClasses.length; i++) {
            restoredClasses[i] = (Class) in.readSerializable();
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

    private class LevelLists extends SparseArray<LevelList> {
        /**
         * Returns History Level list by level number, creating it if missing
         *
         * @param level the level you want to get
         * @return the level's history list
         */
        @Override
        public LevelList get(int level) {
            // get never returns null: a missing level list is created and stored on first access.
            LevelList list = super.get(level);
            if (list == null) {
                list = new LevelList(level);
                this.put(level, list);
            }
            return list;
        }
    }

    private class LevelList extends ArrayList<Snapshot> {
        /**
         * Number of this level. Position 0 refers to the base snapshot for level 0,
         * else to the current snapshot of the level below.
         */
        private final int level;

        private LevelList(int index) {
            super();
            this.level = index;
        }

        private LevelList(Parcel in) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                this.add(new Snapshot(in));
            }
            this.level = in.readInt();
        }

        private void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(super.size());

            for (int i = 0; i < super.size(); i++) {
                super.get(i).writeToParcel(dest, flags);
            }
            dest.writeInt(level);
        }

        public void removeAbove(int position) {
            int theSize = this.size();
            // Keeps indices 0..position and drops the rest. Index 0 is the virtual base slot, so
            // the shifted removeRange below drops stored snapshots from index position onward.
            if (theSize > 0 && theSize >= position + 1) {
                removeRange(position + 1, theSize);
            }
        }

        @Override
        public Snapshot get(int location) {
            // Index 0 is the base and not stored, so stored snapshot k is at logical index k+1.
            location -= 1;
            if (location >= 0) {
                return location < super.size() ? super.get(location) : null;
            } else {
                // Level 0 starts from the base snapshot; every higher level starts from the
                // current snapshot of the level below, so undoing a level returns to that state.
                return level <= 0 ? baseSnapshot : levelLists.get(level - 1).current();
            }
        }

        public Snapshot current() {
            return get(getPosition(level));
        }

        public final int commit(Class... classes) {
            Snapshot newSnapshot = new Snapshot();

            // Save all SettingsMembers for level in snapshot
            for (Class classe : classes) {
                newSnapshot.put(classe, ((Settings) getStateModel(classe)).createMemento());
            }

            // Only a snapshot that differs from the current one is stored
            if (current().differsFrom(newSnapshot)) {
                // Cuts off any redo entries above the current position before appending, as a new
                // commit replaces the redo branch.
                removeAbove(getPosition(level));
                add(newSnapshot);
                return size();
            }

            return -1;
        }

        public final void replace(Class... classes) {
            Snapshot snapshot = current();

            for (Class classe : classes) {
                snapshot.put(classe, ((Settings) getStateModel(classe)).createMemento());
            }
        }

        public final void saveMissing(Class... classes) {
            Snapshot snapshot = current();

            for (Class classe : classes) {
                // Only classes that have no entry yet are added; an existing memento, or a stored
                // null, is kept.
                if (!snapshot.contains(classe)) {
                    Settings.SettingsMemento memento = ((Settings) getStateModel(classe)).createMemento();
                    if (memento != null) {
                        snapshot.put(classe, memento);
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

    private class Snapshot {
        private final HashMap mementos = new HashMap();

        private Snapshot() { }

        private Snapshot(Parcel in) {
            int size = in.readInt();

            for (int i = 0; i < size; i++) {
                Class classKey = (Class) in.readSerializable();
                // Null mementos are written with flag 0 and read back as null values, so the key
                // set stays the same.
                boolean isNull = in.readByte() != 1;
                if (!isNull) {
                    mementos.put(classKey, new Settings.SettingsMemento(in));
                } else {
                    mementos.put(classKey, null);
                }
            }
        }

        private void bind(StateHandler stateHandler) {
            Collection<Settings.SettingsMemento> values = mementos.values();
            for (Settings.SettingsMemento memento : values) {
                if (memento != null) {
                    memento.bind(stateHandler);
                }
            }
        }

        private void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mementos.size());
            Set<Map.Entry> entries = mementos.entrySet();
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

        protected boolean contains(Class classe) {
            return mementos.containsKey(classe);
        }

        /**
         * The check goes over the other snapshot's keys only: keys found only in this snapshot do
         * not count. A key missing here also counts as a difference.
         */
        protected boolean differsFrom(Snapshot oldSnapshot) {
            Set entries = oldSnapshot.mementos.entrySet();
            for (Object obj : entries) {
                Map.Entry entry = (Map.Entry) obj;
                Settings.SettingsMemento snapshotMemento = (Settings.SettingsMemento) mementos.get(entry.getKey());
                Settings.SettingsMemento oldMemento = (Settings.SettingsMemento) entry.getValue();

                if (snapshotMemento == null || snapshotMemento.differs(oldMemento)) {
                    return true;
                }
            }

            return false;
        }

        public void put(Class classe, Settings.SettingsMemento memento) {
            mementos.put(classe, memento);
        }

        protected void restore() {
            Set set = mementos.entrySet();
            for (Object obj : set) {
                Map.Entry entry = (Map.Entry) obj;
                Settings settings = (Settings) getStateModel((Class) entry.getKey());
                // Only revertible settings get their memento restored; the others keep
                // their current values.
                if (settings.isRevertible()) {
                    settings.restoreMemento((Settings.SettingsMemento) entry.getValue());
                }
            }
        }

    }
}

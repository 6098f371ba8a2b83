/*
 * Extends ArrayList so that each mutating call reports its change to registered listeners, and can
 * be written to and read back from a Parcel. Single-item changes pass the affected index to a
 * listener. Bulk adds and range removals pass a from/to range with an exclusive end. removeAll,
 * retainAll, clear and setList send only onDataSetChanged. The listener set is separate from the
 * items and is not parcelled.
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its {@link DataSourceListener}s about every change, so that list views
 * and filtered copies can follow it. Removals are reported before the items leave the list, so a
 * listener can still read them at the given indices; all other changes after they happened.
 */
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {

    /** The change callbacks; each has a default, and the range callbacks fall back to onDataSetChanged. */
    public interface DataSourceListener {
        default void onDataSetChanged(List<?> data) {
        }

        default void onItemAdded(List<?> data, int index) {
        }

        default void onItemRemoved(List<?> data, int index) {
        }

        default void onItemChanged(List<?> data, int index) {
        }

        /**
         * set() calls onItemSet, which by default becomes onItemReplaced and then onItemChanged,
         * so a listener that overrides only onItemChanged still sees replacements.
         */
        default void onItemReplaced(List<?> data, int index) {
            onItemChanged(data, index);
        }

        default void onItemSet(List<?> data, int index) {
            onItemReplaced(data, index);
        }

        default void onItemMoved(List<?> data, int fromIndex, int toIndex) {
            onDataSetChanged(data);
        }

        default void onItemRangeAdded(List<?> data, int fromIndex, int toIndex) {
            onDataSetChanged(data);
        }

        default void onItemRangeRemoved(List<?> data, int fromIndex, int toIndex) {
            onDataSetChanged(data);
        }

        /**
         * removeRange calls this method. By default it becomes onItemRangeRemoved and then
         * onDataSetChanged. For removeRange(2, 5), it reports 2..5, and the three items at 2, 3
         * and 4 are still in the list.
         */
        default void onItemsRemoved(List<?> data, int fromIndex, int toIndex) {
            onItemRangeRemoved(data, fromIndex, toIndex);
        }

        default void onItemRangeChanged(List<?> data, int fromIndex, int toIndex) {
            onDataSetChanged(data);
        }

        default void onItemsChanged(List<?> data, int fromIndex, int toIndex) {
            onItemRangeChanged(data, fromIndex, toIndex);
        }
    }

    /**
     * Each notification loop iterates over a snapshot, so a listener may add or remove listeners,
     * including itself, from inside a callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<DataSourceListener> listeners = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    public DataSourceArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public DataSourceArrayList(Collection<? extends T> initialContent) {
        super(initialContent);
    }

    @SuppressWarnings("unchecked")
    protected DataSourceArrayList(Parcel parcel) {
        super();
        // Reads back what writeToParcel wrote: the count, then each value, using the runtime
        // class's loader. Items go in through super.add, so no overridden add runs.
        int count = parcel.readInt();
        ClassLoader loader = getClass().getClassLoader();
        for (int i = 0; i < count; i++) {
            super.add((T) parcel.readValue(loader));
        }
    }

    public void addDataSourceListener(DataSourceListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener gets one call per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDataSourceListener(DataSourceListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the whole content. */
    public void setList(List<T> list) {
        // Clears and refills through super, so listeners get a single onDataSetChanged rather than
        // per-item events. A null list leaves the list empty.
        super.clear();
        if (list != null) {
            super.addAll(list);
        }
        dataSetChanged();
    }

    public void setAll(Collection<? extends T> items) {
        // Through setList, so that a subclass that indexes its items (DataSourceIdItemList) indexes these.
        setList(items != null ? new ArrayList<T>(items) : null);
    }

    protected void dataSetChanged() {
        for (DataSourceListener listener : listeners) {
            listener.onDataSetChanged(this);
        }
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        // The index is read after the add. Adding to a list of size 3 reports index 3.
        int index = size() - 1;
        for (DataSourceListener listener : listeners) {
            listener.onItemAdded(this, index);
        }
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (DataSourceListener listener : listeners) {
            listener.onItemAdded(this, index);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        // Start is taken before the add. Adding two items to a list of three reports 3..5. Adding
        // an empty collection returns false and notifies nobody.
        int from = size();
        boolean added = super.addAll(items);
        if (added) {
            for (DataSourceListener listener : listeners) {
                listener.onItemRangeAdded(this, from, size());
            }
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean added = super.addAll(index, items);
        if (added) {
            for (DataSourceListener listener : listeners) {
                listener.onItemRangeAdded(this, index, index + items.size());
            }
        }
        return added;
    }

    @Override
    public T set(int index, T item) {
        T previous = super.set(index, item);
        for (DataSourceListener listener : listeners) {
            listener.onItemSet(this, index);
        }
        return previous;
    }

    @Override
    public T remove(int index) {
        // Listeners are notified before the removal, so data.get(index) still returns the item
        // that is leaving.
        for (DataSourceListener listener : listeners) {
            listener.onItemRemoved(this, index);
        }
        return super.remove(index);
    }

    @Override
    public boolean remove(Object item) {
        // Removes the first match through remove(int), so the same pre-removal callback fires.
        // With no match, it returns false and sends no callback.
        int index = super.indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        // The removed positions are not tracked, so a change is reported as a whole-set refresh,
        // and only when something was removed.
        boolean removed = super.removeAll(items);
        if (removed) {
            dataSetChanged();
        }
        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> items) {
        boolean removed = super.retainAll(items);
        if (removed) {
            dataSetChanged();
        }
        return removed;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        for (DataSourceListener listener : listeners) {
            listener.onItemsRemoved(this, fromIndex, toIndex);
        }
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public void clear() {
        // Notifies even when the list was already empty.
        super.clear();
        dataSetChanged();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the size and then each item with writeValue. An item of a type that Parcel cannot
        // write makes this throw.
        dest.writeInt(size());
        for (T item : this) {
            dest.writeValue(item);
        }
    }

    public static final Creator<DataSourceArrayList> CREATOR = new Creator<DataSourceArrayList>() {
        @Override
        public DataSourceArrayList createFromParcel(Parcel source) {
            // Always yields a plain DataSourceArrayList, even when a subclass was written.
            return new DataSourceArrayList(source);
        }

        @Override
        public DataSourceArrayList[] newArray(int size) {
            return new DataSourceArrayList[size];
        }
    };
}

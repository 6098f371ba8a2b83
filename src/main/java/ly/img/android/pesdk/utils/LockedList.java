package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list guarded by a fair lock. iterator() returns an iterator over a copy of the items taken
 * while holding the lock.
 */
public abstract class LockedList<T> implements Iterable<T> {
    private final Lock lock = new ReentrantLock(true);
    public final ArrayList<T> items;

    public LockedList() {
        items = new ArrayList<T>();
    }

    public void moveToEnd(T item) {
        lock.lock();
        items.remove(item);
        items.add(item);
        lock.unlock();
    }

    public void removeItem(T child) {
        lock.lock();
        items.remove(child);
        lock.unlock();
    }

    public void clear() {
        lock.lock();
        items.clear();
        lock.unlock();
    }

    @Override
    public Iterator<T> iterator() {
        lock.lock();
        try {
            return new ArrayList<T>(items).iterator();
        } finally {
            lock.unlock();
        }
    }
}

package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list guarded by a fair lock. iterator() acquires the lock, and the lock is released only when
 * hasNext returns false.
 */
public abstract class LockedList<T> implements Iterable<T> {
    private final Lock lock = new ReentrantLock(true);
    public final ArrayList<T> items;
    private final LockedList<T>.LockedIterator lockedIterator;

    public LockedList() {
        items = new ArrayList<T>();
        lockedIterator = new LockedIterator();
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
        this.lockedIterator.index = 0;
        return lockedIterator;
    }

    private final class LockedIterator implements Iterator<T> {
        protected int index = 0;

        @Override
        public boolean hasNext() {
            if (items.size() > index) {
                return true;
            }
            lock.unlock();
            return false;
        }

        @Override
        public T next() {
            return items.get(index++);
        }
    }
}

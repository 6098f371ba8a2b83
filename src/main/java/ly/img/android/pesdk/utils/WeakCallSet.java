package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of callbacks held by weak references; collected callbacks drop out. Iteration works on a
 * copy, so a callback may add or remove callbacks while it is called.
 */
public class WeakCallSet<T> implements Iterable<T> {
    private final List<WeakReference<T>> refs = new ArrayList<>();

    public synchronized void addCallback(T callback) {
        for (WeakReference<T> ref : refs) {
            if (ref.get() == callback) {
                return;
            }
        }
        refs.add(new WeakReference<>(callback));
    }

    public synchronized void remove(T callback) {
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            T value = it.next().get();
            if (value == null || value == callback) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<>();
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            T value = it.next().get();
            if (value == null) {
                it.remove();
            } else {
                alive.add(value);
            }
        }
        return alive.iterator();
    }
}

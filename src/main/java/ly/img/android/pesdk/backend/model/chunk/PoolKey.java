package ly.img.android.pesdk.backend.model.chunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Collects pooled objects (rects, matrices, vectors) that are used together, so that one
 * {@link #recycle()} gives them all back. Keys come from their own pool.
 */
public class PoolKey implements RectParent {

    public static final ObjectPool<PoolKey> pool = new ObjectPool<>(100, PoolKey::new);

    private final LinkedHashSet<Object> tracked = new LinkedHashSet<>();
    private boolean recycled = false;

    public static PoolKey obtain() {
        return pool.obtain();
    }

    /** The objects recycled with this key; adding one is the same as {@link #track(Object)}. */
    public Collection<Object> getRecyclables() {
        return tracked;
    }

    public Collection<Object> getRecycleQueue() {
        return tracked;
    }

    public Collection<Object> recycleList() {
        return tracked;
    }

    public <T> T track(T object) {
        if (object != null) {
            tracked.add(object);
            if (object instanceof RectParent && object != this) {
                ((RectParent) object).setParent(this);
            }
        }
        return object;
    }

    public <T> T attach(T object) {
        return track(object);
    }

    @Override
    public void reset() {
        recycled = false;
        tracked.clear();
    }

    @Override
    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;
        ArrayList<Object> objects = new ArrayList<>(tracked);
        tracked.clear();
        for (Object object : objects) {
            // An object that was given back and handed out again since has another parent (or
            // none) and is left alone.
            if (object instanceof RectParent && ((RectParent) object).getParent() == this) {
                RectParent recyclable = (RectParent) object;
                recyclable.setParent(null);
                recyclable.recycle();
            }
        }
        pool.recycle(this);
    }

    public void release() {
        recycle();
    }
}

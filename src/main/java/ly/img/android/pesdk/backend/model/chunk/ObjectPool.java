package ly.img.android.pesdk.backend.model.chunk;

import java.util.ArrayDeque;

/**
 * A bounded pool of reusable objects. {@link #obtain()} hands out a recycled instance (after its
 * {@link RectParent#reset()}) or a new one from the factory; {@link #recycle(Object)} takes an
 * instance back, up to the capacity.
 */
public class ObjectPool<T> {

    public interface Factory<T> {
        T create();
    }

    private final int capacity;
    private final Factory<T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(int capacity, Factory<T> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    /** A new instance that does not come from the free list. */
    public T create() {
        return factory.create();
    }

    public T obtain() {
        T instance;
        synchronized (free) {
            instance = free.pollFirst();
        }
        if (instance == null) {
            return create();
        }
        if (instance instanceof RectParent) {
            ((RectParent) instance).reset();
        }
        return instance;
    }

    /** Obtains an instance that the key recycles together with its other objects. */
    public T obtainFor(PoolKey key) {
        T instance = obtain();
        if (key != null) {
            key.track(instance);
        }
        return instance;
    }

    public void recycle(T instance) {
        if (instance instanceof RectParent) {
            RectParent recyclable = (RectParent) instance;
            recyclable.setParent(null);
            recyclable.onRelease();
        }
        synchronized (free) {
            if (free.size() < capacity) {
                free.addLast(instance);
            }
        }
    }

    /** Called when a pooled instance is garbage collected; it is simply forgotten. */
    public void onFinalize(T instance) {
        synchronized (free) {
            free.remove(instance);
        }
    }

    public int size() {
        synchronized (free) {
            return free.size();
        }
    }
}

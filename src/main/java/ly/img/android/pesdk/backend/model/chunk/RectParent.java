package ly.img.android.pesdk.backend.model.chunk;

/**
 * An object that is handed out by a pool and given back with {@link #recycle()}. A {@link PoolKey}
 * becomes the parent of the objects it tracks and recycles them all at once.
 * The members come in the two sets of names the callers use (recycle/recycle2,
 * setParent/setParentRef, onRelease/onRecycle).
 */
public interface RectParent {

    void recycle();

    default void recycle2() {
        recycle();
    }

    /** Called by the pool when the object is given back. */
    default void onRelease() {
        onRecycle();
    }

    default void onRecycle() {
    }

    /** Called by the pool before the object is handed out again. */
    default void reset() {
    }

    default void setParent(RectParent parent) {
        setParentRef(parent);
    }

    default RectParent getParent() {
        return getParentRef();
    }

    default void setParentRef(RectParent parent) {
    }

    default RectParent getParentRef() {
        return null;
    }
}

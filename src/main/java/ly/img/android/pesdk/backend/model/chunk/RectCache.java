/*
 * Keeps a static pool of up to 500 Rects that is shared by all callers. obtain takes a rect from
 * the front of the free list, or makes a new one, and clears it. recycle adds a rect to the back
 * unless the list is full or already holds that instance. get, recycleRect and release are
 * aliases, and recycleMultiRect hands the object to its own recycle.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayDeque;

/** A pool of {@link Rect}s. Rects obtained here are given back with {@link #recycle(Rect)}. */
public final class RectCache {

    /**
     * Past this count, recycled rects are dropped and left to garbage collection.
     */
    private static final int CAPACITY = 500;
    private static final ArrayDeque<Rect> free = new ArrayDeque<>();

    private RectCache() {
    }

    public static Rect obtain() {
        Rect rect;
        synchronized (free) {
            rect = free.pollFirst();
        }
        if (rect == null) {
            return new Rect();
        }
        // A reused rect still holds its last coordinates.
        rect.setEmpty();
        return rect;
    }

    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static Rect obtain(Rect source) {
        Rect rect = obtain();
        rect.set(source);
        return rect;
    }

    /** A rect that holds the given one rounded outward. */
    public static Rect obtain(RectF source) {
        Rect rect = obtain();
        // roundOut floors left and top and ceils right and bottom, so (0.2, 0.7, 3.1, 4.0) becomes
        // (0, 0, 4, 4).
        source.roundOut(rect);
        return rect;
    }

    public static Rect get(int left, int top, int right, int bottom) {
        return obtain(left, top, right, bottom);
    }

    public static void recycle(Rect rect) {
        if (rect == null) {
            return;
        }
        synchronized (free) {
            // Without this check, recycling the same rect twice would let two obtain calls share
            // one instance; the check is a linear scan of up to 500 entries.
            if (free.size() < CAPACITY && !containsInstance(rect)) {
                free.addLast(rect);
            }
        }
    }

    public static void recycleRect(Rect rect) {
        recycle(rect);
    }

    public static void release(Rect rect) {
        recycle(rect);
    }

    public static void recycleMultiRect(RectParent rect) {
        if (rect != null) {
            rect.recycle();
        }
    }

    /**
     * This compares by identity because Rect.equals compares values, and distinct rects with equal
     * coordinates must each be kept.
     */
    private static boolean containsInstance(Rect rect) {
        for (Rect cached : free) {
            if (cached == rect) {
                return true;
            }
        }
        return false;
    }
}

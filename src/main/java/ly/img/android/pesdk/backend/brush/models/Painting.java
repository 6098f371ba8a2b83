/*
 * Keeps the ordered list of strokes (PaintChunk) drawn so far, tracks the one still being drawn,
 * and reports changes to registered listeners. A stroke is opened with startPaintChunk and fed
 * through addPoint. It is then closed by finishCurrentChunk or commit, or dropped by
 * discardCurrentChunk. addPoint throws if no stroke is open. The chunk list carries its own fair
 * ReentrantLock, and the methods here change it only between acquire and release. A snapshot is a
 * shallow copy of that list; restoring one replaces the contents in place and fires onChanged.
 */
package ly.img.android.pesdk.backend.brush.models;

import state.Snapshottable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.utils.LockedList;

/**
 * Save all PaintChunks who are occurred so far.
 */
public class Painting implements Parcelable, Snapshottable {

    private ListenerDispatcher listeners;
    private ChunkList chunks;
    /**
     * The stroke that addPoint feeds; it is null when no stroke is open.
     */
    private PaintChunk currentChunk;


    public Painting() {
        this.listeners = new ListenerDispatcher();
        this.chunks = new ChunkList();
    }    

    /**
     * Copies into the existing list instead of swapping the reference, so anyone holding
     * getChunks() sees the new contents before onChanged fires.
     */
    public void setChunks(ChunkList chunks) {
        this.chunks.copyFrom(chunks);

        this.listeners.notifyChanged(this);
    }

    /**
     * Closes any open stroke first, logging a warning if one was open. It then appends the new
     * chunk under the list lock and fires onChunkStarted with it.
     */
    public synchronized PaintChunk startPaintChunk(Brush brush) {
        if (finishCurrentChunk()) {
            Log.w("BRUSH", "Warning: old PaintChuck not finalized");
        }
        this.currentChunk = new PaintChunk(brush);
        chunks.acquire();
        try {
            chunks.add(currentChunk);
        } finally {
            chunks.release();
        }
        this.listeners.notifyChunkStarted(this, currentChunk);

        return currentChunk;
    }


    public void addListener(Listener l) {
        listeners.moveToEnd(l);
    }

    public void removeListener(Listener l) {
        this.listeners.removeItem(l);
    }

    public ChunkList getChunks() {
        return this.chunks;
    }

    public void clear() {
        chunks.acquire();
        try {
            chunks.clear();
        } finally {
            chunks.release();
        }
        listeners.notifyChanged(this);
    }

    /**
     * Only values[0] and values[1] are used, as x and y. Extra entries are ignored, and an array
     * shorter than two throws ArrayIndexOutOfBoundsException.
     */
    public void addPoints(float[] values) {
        addPoint(values[0], values[1]);
    }

    /**
     * The chunk's own listeners fire inside currentChunk.addPoint, before this painting's
     * listeners get onPointAdded.
     */
    public void addPoint(float x, float y) {
        if (currentChunk == null) {
            throw new IllegalStateException(
                    "You need to call #startPaintChunk(Brush), before you can add Points");
        }
        currentChunk.addPoint(x, y);
        listeners.notifyPointAdded(this);
    }

    /**
     * Returns true when a stroke was open. That stroke is finished, firing its onFinished once,
     * and detached, but it stays in the chunk list.
     */
    public boolean finishCurrentChunk() {
        if (currentChunk != null) {
            currentChunk.finish();
            currentChunk = null;
            return true;
        }
        return false;
    }

    /**
     * Ends the open stroke, if any, so that the painting holds only whole strokes (the brush tool
     * saves it as a history step next).
     */
    public void commit() {
        // onChanged fires only when a stroke was actually closed, so committing with nothing open
        // notifies no one.
        if (finishCurrentChunk()) {
            listeners.notifyChanged(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Painting painting = (Painting) o;

        // Delegates to ChunkList.equals, so two paintings are equal only when they hold the same
        // chunk objects in the same order.
        return chunks != null ? chunks.equals(painting.chunks) : painting.chunks == null;

    }

    /**
     * Copies the list under its lock; the PaintChunk objects themselves are shared with this
     * painting, not duplicated.
     */
    @Override
    public ChunkList createSnapshot() {
        return new ChunkList(chunks);
    }


    /**
     * The input must be a ChunkList, or a ClassCastException is thrown. currentChunk is left
     * untouched.
     */
    @Override
    public void restoreSnapshot(Object input) {
        setChunks((ChunkList) input);
    }

    @Override
    public int hashCode() {
        return chunks != null ? chunks.hashCode() : 0;
    }

    public boolean discardCurrentChunk() {
        // Removes the stroke only if it is open and not full, meaning unfinished with at most 20
        // points. Otherwise it returns false and the stroke stays open. A removed chunk is not
        // finished, and listeners get onChunkRemoved followed by onPointAdded.
        if (currentChunk != null && !currentChunk.isFull()) {
            chunks.acquire();
            try {
                chunks.remove(currentChunk);
            } finally {
                chunks.release();
            }
            listeners.notifyChunkRemoved(this, currentChunk);
            currentChunk = null;
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the chunks. Listeners and the open-stroke reference are not parceled, so a
     * restored painting has no open stroke.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(chunks);
    }

    protected Painting(Parcel in) {
        listeners = new ListenerDispatcher();
        chunks = new ChunkList();
        in.readList(chunks, PaintChunk.class.getClassLoader());
    }

    public static final Creator<Painting> CREATOR = new Creator<Painting>() {
        @Override
        public Painting createFromParcel(Parcel in) {
            return new Painting(in);
        }

        @Override
        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };

    /**
     * A raw ArrayList of PaintChunk items guarded by its own lock. acquire and release return this
     * for chaining and must be paired. The lock is reentrant, so one thread may nest them.
     */
    public static class ChunkList extends ArrayList {
        /**
         * With fairness set to true, the longest-waiting thread gets the lock next.
         */
        private final Lock lock = new ReentrantLock(true);

        public ChunkList() {
            super();
        }

        public ChunkList acquire() {
            lock.lock();
            return this;
        }

        /**
         * Locks both lists, clears this one and appends the source's items, then unlocks both even
         * if copying throws.
         */
        public void copyFrom(ChunkList chunks) {
            acquire();
            chunks.acquire();
            try {
                clear();
                addAll(chunks);
            } finally {
                release();
                chunks.release();
            }
        }

        public ChunkList release() {
            lock.unlock();
            return this;
        }

        /**
         * Locks the source only while ArrayList copies its references. The new list gets its own
         * fresh lock from the field initializer.
         */
        public ChunkList(ChunkList chunks) {
            super(chunks.acquire());
            chunks.release();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Takes a copy of the other list under its lock and releases it before locking this
            // list, so the two locks are never held at the same time.
            ChunkList chunks = new ChunkList((ChunkList) o);
            acquire();
            try {
                if (chunks.size() != size()) {
                    return false;
                }
                for (int i = 0; i < size(); i++) {
                    // Elements are compared by identity, not equals, so lists holding equal but
                    // distinct chunks are unequal.
                    if (chunks.get(i) != get(i)) {
                        return false;
                    }
                }
                return true;
            } finally {
                release();
            }
        }
    }

    /**
     * Callbacks fired by Painting. For each listener, onChunkRemoved is immediately followed by
     * onPointAdded.
     */
    public interface Listener {
        void onChanged(Painting painting);

        void onPointAdded(Painting painting);

        void onChunkRemoved(Painting painting, PaintChunk currentChunk);

        void onChunkStarted(Painting painting, PaintChunk chunk);
    }

    /**
     * Each notify method walks this list's iterator and casts every item to Listener, so only
     * Listener objects may be stored here.
     */
    private static final class ListenerDispatcher extends LockedList {

        private void notifyChanged(Painting painting) {

            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                Listener listener = (Listener) iterator.next();
                listener.onChanged(painting);
            }
        }

        private void notifyChunkStarted(Painting painting, PaintChunk chunk) {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                Listener listener = (Listener) iterator.next();
                listener.onChunkStarted(painting, chunk);
            }
        }

        private void notifyChunkRemoved(Painting painting, PaintChunk currentChunk) {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                Listener listener = (Listener) iterator.next();
                listener.onChunkRemoved(painting, currentChunk);
                // Sent right after onChunkRemoved to the same listener, before the next listener
                // is called.
                listener.onPointAdded(painting);
            }
        }

        private void notifyPointAdded(Painting painting) {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                Listener listener = (Listener) iterator.next();
                listener.onPointAdded(painting);
            }
        }
    }
}

/*
 * Holds one brush stroke: the Brush used, a growing PointList of coordinates, and listeners to
 * notify. Code in this package calls addPoint while drawing and then finish; onFinished fires at
 * most once. Each instance takes a serial id from a static counter. Equality and hashing use only
 * points and brush. Parceling keeps points, brush and the finished flag, but a restored chunk
 * starts with no listeners.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import ly.img.android.pesdk.utils.LockedList;
import ly.img.android.pesdk.utils.PointList;

/**
 * Represent one painted brush stroke.
 * It knows what kind of brush was used and all the point values
 */
public class PaintChunk implements Parcelable {

    private static long idCounter;
    public final Brush brush;
    public final PointList points;
    /**
     * This initializer runs in both constructors, so a chunk read from a Parcel gets a fresh id;
     * the id plays no part in equals or hashCode.
     */
    private final long id = idCounter++;
    private ChunkListeners listeners;
    private boolean finished;
    public static final Creator<PaintChunk> CREATOR = new Creator<PaintChunk>() {
        @Override
        public PaintChunk createFromParcel(Parcel in) {
            return new PaintChunk(in);
        }

        @Override
        public PaintChunk[] newArray(int size) {
            return new PaintChunk[size];
        }
    };

    /**
     * Package-private, like addPoint, so code outside this package builds strokes through
     * Painting.startPaintChunk and Painting.addPoint.
     */
    PaintChunk(Brush brush) {
        this.brush = brush;
        this.points = new PointList();
        this.listeners = new ChunkListeners();
    }

    void addPoint(float x, float y) {
        this.points.add(x, y);
        // Listeners are told only after the point is stored, so they already see it in points.
        this.listeners.notifyPointAdded(this);
    }

    public void finish() {
        // The guard turns repeat calls into no-ops, and a chunk restored as finished never fires
        // onFinished.
        if (!finished) {
            this.finished = true;
            this.listeners.notifyFinished(this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFull() {
        // A chunk counts as full once it is finished or holds more than 20 points, that is, from
        // the 21st point on. Painting.discardCurrentChunk refuses to remove a full chunk.
        return finished || this.points.size() > 20;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PaintChunk that = (PaintChunk) o;

        // Two chunks are equal when their points and brush match, whatever their id, listeners or
        // finished flag.
        if (points != null ? !points.equals(that.points) : that.points != null) {
            return false;
        }
        return brush != null ? brush.equals(that.brush) : that.brush == null;
    }

    /**
     * Drops the registered listener references when the garbage collector finalizes this chunk.
     */
    @Override
    protected void finalize() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public int hashCode() {
        int result = points != null ? points.hashCode() : 0;
        result = 31 * result + (brush != null ? brush.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Points go out as one flat float array; the Parcel constructor reads the three values
        // back in this same order.
        dest.writeFloatArray(points.toFloatArray());
        dest.writeParcelable(brush, flags);
        dest.writeByte((byte) (finished ? 0x1 : 0x0));
    }

    protected PaintChunk(Parcel in) {
        points = new PointList(in.createFloatArray());
        brush = in.readParcelable(Brush.class.getClassLoader());
        finished = in.readByte() != 0x0;
        listeners = new ChunkListeners();
    }

    /** Told when a point is added to a chunk and when the chunk is finished. */
    public interface Listener {
        void onPointAdded(PaintChunk chunk);

        void onFinished(PaintChunk chunk);
    }

    /**
     * Each notify method walks this list's iterator and casts every item to Listener, so only
     * Listener objects may be stored here.
     */
    private static final class ChunkListeners extends LockedList {

        private void notifyPointAdded(PaintChunk paintChunk) {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ((Listener) iterator.next()).onPointAdded(paintChunk);
            }
        }

        private void notifyFinished(PaintChunk paintChunk) {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                ((Listener) iterator.next()).onFinished(paintChunk);
            }
        }
    }
}

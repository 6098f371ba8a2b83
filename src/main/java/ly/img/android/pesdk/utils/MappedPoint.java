package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import java.util.ArrayDeque;

/**
 * A pooled point that is mapped through a transformation: the point set with
 * {@link #set(float, float, float, float)} is offset, scaled and then mapped by the matrix.
 */
public class MappedPoint {

    private static final ArrayDeque<MappedPoint> pool = new ArrayDeque<>();

    private final Matrix matrix = new Matrix();
    private float scaleX = 1f;
    private float scaleY = 1f;
    private final float[] mapped = new float[2];

    public static MappedPoint obtain() {
        MappedPoint point;
        synchronized (pool) {
            point = pool.pollFirst();
        }
        if (point == null) {
            point = new MappedPoint();
        }
        point.matrix.reset();
        point.scaleX = 1f;
        point.scaleY = 1f;
        point.mapped[0] = 0f;
        point.mapped[1] = 0f;
        return point;
    }

    /** The matrix to map through (null for identity) and the scale applied before it. */
    public MappedPoint setTransformation(Matrix transformation, float scaleX, float scaleY) {
        if (transformation == null) {
            matrix.reset();
        } else {
            matrix.set(transformation);
        }
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    /** Sets the point (x + offsetX, y + offsetY) and maps it. */
    public MappedPoint set(float x, float y, float offsetX, float offsetY) {
        mapped[0] = (x + offsetX) * scaleX;
        mapped[1] = (y + offsetY) * scaleY;
        matrix.mapPoints(mapped);
        return this;
    }

    public float getX() {
        return mapped[0];
    }

    public float getY() {
        return mapped[1];
    }

    public void recycle() {
        synchronized (pool) {
            if (pool.size() < 20 && !pool.contains(this)) {
                pool.addLast(this);
            }
        }
    }
}

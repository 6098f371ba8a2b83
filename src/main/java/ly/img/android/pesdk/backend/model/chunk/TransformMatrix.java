package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;

import android.graphics.Matrix;

/**
 * A pooled {@link Matrix}. Instances from {@link #obtain()} go back with {@link #recycle()};
 * instances from {@link #permanent()} or {@link #create()} are never pooled.
 */
public class TransformMatrix extends Matrix implements RectParent {

    private static final ObjectPool<TransformMatrix> pool = new ObjectPool<>(1000, TransformMatrix::new);

    private boolean permanent = false;
    private volatile boolean recycled = false;
    private RectParent parent = null;

    public TransformMatrix() {
        super();
    }

    public static TransformMatrix obtain() {
        TransformMatrix matrix = pool.obtain();
        matrix.recycled = false;
        matrix.reset();
        return matrix;
    }

    public static TransformMatrix obtain(Matrix values) {
        TransformMatrix matrix = obtain();
        if (values != null) {
            matrix.set(values);
        }
        return matrix;
    }

    public static TransformMatrix obtainIn(PoolKey key) {
        TransformMatrix matrix = obtain();
        if (key != null) {
            key.track(matrix);
        }
        return matrix;
    }

    /** A matrix that is not taken from the pool and ignores {@link #recycle()}. */
    public static TransformMatrix permanent() {
        TransformMatrix matrix = new TransformMatrix();
        matrix.permanent = true;
        return matrix;
    }

    public static TransformMatrix create() {
        return permanent();
    }

    /** An inverse of this matrix, from the pool. A matrix that can't be inverted gives identity. */
    public TransformMatrix obtainInverted() {
        TransformMatrix inverted = obtain();
        if (!invert(inverted)) {
            inverted.reset();
        }
        return inverted;
    }

    public TransformMatrix obtainInverted(PoolKey key) {
        TransformMatrix inverted = obtainInverted();
        if (key != null) {
            key.track(inverted);
        }
        return inverted;
    }

    public TransformMatrix inverted() {
        return obtainInverted();
    }

    /** Maps an angle in degrees through this matrix (rotation, flips and skew; no translation). */
    public float mapAngle(float angle) {
        double radians = Math.toRadians(angle);
        float[] vector = new float[]{(float) Math.cos(radians), (float) Math.sin(radians)};
        mapVectors(vector);
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }

    /** True when the matrix mirrors (negative determinant). */
    public boolean isFlipped() {
        float[] values = new float[9];
        getValues(values);
        return values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0;
    }

    /** Sets this matrix to map the four points of src (x,y pairs) onto those of dst. */
    public boolean setFromPoints(float[] src, float[] dst) {
        return setPolyToPoly(src, 0, dst, 0, Math.min(4, Math.min(src.length, dst.length) / 2));
    }

    public boolean setPolygonMapping(float[] src, float[] dst) {
        return setFromPoints(src, dst);
    }

    public TransformMatrix copy() {
        return obtain(this);
    }

    /** The scale this matrix applies to lengths (rotation and mirror aside). */
    public float getScale() {
        float[] values = new float[9];
        getValues(values);
        return (float) Math.sqrt(Math.abs(values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y]));
    }

    /**
     * Maps a rect given in the rotated frame of this matrix: as its bounding box when
     * {@code asBoundingBox} is true, else its centre is mapped and its sides are scaled, so that it
     * stays an upright rect of the same aspect.
     */
    public void transformRect(RectF rect, boolean asBoundingBox) {
        if (asBoundingBox) {
            mapRect(rect);
            return;
        }
        float[] center = new float[]{rect.centerX(), rect.centerY()};
        mapPoints(center);
        float scale = getScale();
        float halfWidth = rect.width() * scale / 2f;
        float halfHeight = rect.height() * scale / 2f;
        rect.set(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight);
    }

    /**
     * Shrinks the rect around its centre (keeping its aspect when {@code keepAspect} is true, else
     * each side on its own) until the rect, turned by this matrix, is no larger than the bounds.
     */
    public void transformRectWithin(RectF rect, android.graphics.Rect bounds, boolean keepAspect) {
        float[] values = new float[9];
        getValues(values);
        double angle = Math.atan2(values[MSKEW_Y], values[MSCALE_X]);
        double cos = Math.abs(Math.cos(angle));
        double sin = Math.abs(Math.sin(angle));
        double w = rect.width();
        double h = rect.height();
        double turnedWidth = w * cos + h * sin;
        double turnedHeight = w * sin + h * cos;
        if (turnedWidth <= 0 || turnedHeight <= 0) return;
        double scaleX = Math.min(1.0, bounds.width() / turnedWidth);
        double scaleY = Math.min(1.0, bounds.height() / turnedHeight);
        if (keepAspect) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        float cx = rect.centerX();
        float cy = rect.centerY();
        float halfWidth = (float) (w * scaleX / 2.0);
        float halfHeight = (float) (h * scaleY / 2.0);
        rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    @Override
    public void recycle() {
        if (permanent || recycled) {
            return;
        }
        recycled = true;
        pool.recycle(this);
    }

    public void release() {
        recycle();
    }

    @Override
    public void setParent(RectParent parent) {
        this.parent = parent;
    }

    @Override
    public RectParent getParent() {
        return parent;
    }
}

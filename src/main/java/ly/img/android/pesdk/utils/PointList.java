package ly.img.android.pesdk.utils;

import java.util.Arrays;

/** A growing list of points kept as x, y pairs in one float array. */
public class PointList {

    private float[] values;
    private int length;

    public PointList() {
        values = new float[32];
        length = 0;
    }

    /** A list of the points in the x, y pairs of the array. */
    public PointList(float[] points) {
        values = points == null ? new float[32] : points.clone();
        length = points == null ? 0 : points.length - points.length % 2;
    }

    public synchronized void add(float x, float y) {
        if (length + 2 > values.length) {
            values = Arrays.copyOf(values, Math.max(32, values.length * 2));
        }
        values[length++] = x;
        values[length++] = y;
    }

    /** The number of points. */
    public synchronized int size() {
        return length / 2;
    }

    public synchronized float getX(int index) {
        return values[2 * index];
    }

    public synchronized float getY(int index) {
        return values[2 * index + 1];
    }

    public synchronized float[] toFloatArray() {
        return Arrays.copyOf(values, length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PointList && Arrays.equals(toFloatArray(), ((PointList) other).toFloatArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toFloatArray());
    }
}

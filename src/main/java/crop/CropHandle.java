package crop;

import android.graphics.RectF;

/**
 * The sides and corners of a rect that a crop gesture can hold. Each has an opposite and, going
 * round the rect (corners TL, TR, BR, BL; sides TOP, RIGHT, BOTTOM, LEFT), a first (next) and a
 * second (previous) neighbour.
 */
public enum CropHandle {
    TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT;

    /** The four corners. */
    public static final CropHandle[] HANDLES = {TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};

    private static final CropHandle[] SIDES = {TOP, RIGHT, BOTTOM, LEFT};

    private CropHandle[] ring() {
        return ordinal() >= TOP_LEFT.ordinal() ? HANDLES : SIDES;
    }

    private int ringIndex() {
        CropHandle[] ring = ring();
        for (int i = 0; i < ring.length; i++) {
            if (ring[i] == this) {
                return i;
            }
        }
        throw new IllegalStateException();
    }

    public CropHandle getOpposite() {
        return ring()[(ringIndex() + 2) % 4];
    }

    public CropHandle getFirstNeighbor() {
        return ring()[(ringIndex() + 1) % 4];
    }

    public CropHandle getSecondNeighbor() {
        return ring()[(ringIndex() + 3) % 4];
    }

    public float getX(RectF rect) {
        switch (this) {
            case LEFT:
            case TOP_LEFT:
            case BOTTOM_LEFT:
                return rect.left;
            case RIGHT:
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                return rect.right;
            default:
                return rect.centerX();
        }
    }

    public float getY(RectF rect) {
        switch (this) {
            case TOP:
            case TOP_LEFT:
            case TOP_RIGHT:
                return rect.top;
            case BOTTOM:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                return rect.bottom;
            default:
                return rect.centerY();
        }
    }

    public float[] getPoint(RectF rect) {
        return new float[]{getX(rect), getY(rect)};
    }
}

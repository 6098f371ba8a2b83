package ly.img.android.pesdk.utils;

/** Measures on a gesture's {@link TouchGesture.TransformDiff}. */
public final class TransformDiffUtils {

    private TransformDiffUtils() {
    }

    /**
     * How much farther the pointer is from the point (x, y) now than at the gesture start; negative
     * when it came closer.
     */
    public static float getDistanceDiff(TouchGesture.TransformDiff diff, float x, float y) {
        return MathUtils2.distance(x, y, diff.currentX, diff.currentY) - MathUtils2.distance(x, y, diff.startX, diff.startY);
    }
}

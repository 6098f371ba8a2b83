package ly.img.android.pesdk.utils;

/** Clamping, rounding and line helpers. */
public final class MathUtils {

    private MathUtils() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    /**
     * The x at the given y on the line through (line[0], line[1]) and (line[2], line[3]). A
     * horizontal line gives line[0].
     */
    public static float getXForY(float[] line, float y) {
        float dy = line[3] - line[1];
        if (dy == 0f) {
            return line[0];
        }
        return line[0] + (y - line[1]) * (line[2] - line[0]) / dy;
    }

    /**
     * The y at the given x on the line through (line[0], line[1]) and (line[2], line[3]). A
     * vertical line gives line[1].
     */
    public static float getYForX(float[] line, float x) {
        float dx = line[2] - line[0];
        if (dx == 0f) {
            return line[1];
        }
        return line[1] + (x - line[0]) * (line[3] - line[1]) / dx;
    }
}

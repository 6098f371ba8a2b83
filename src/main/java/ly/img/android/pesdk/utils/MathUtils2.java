package ly.img.android.pesdk.utils;

/** Clamping and distance helpers. */
public final class MathUtils2 {

    private MathUtils2() {
    }

    public static float clamp(float value, float min, float max) {
        return MathUtils.clamp(value, min, max);
    }

    public static double clamp(double value, double min, double max) {
        return MathUtils.clamp(value, min, max);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** The direction from (x1, y1) to (x2, y2) in degrees, -180..180. */
    public static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}

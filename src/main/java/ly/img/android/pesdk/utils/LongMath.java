/*
 * Clamps a long into min..max by delegating to MathUtils.
 */
package ly.img.android.pesdk.utils;

/** Long clamping helper. */
public final class LongMath {

    private LongMath() {
    }

    public static long clamp(long value, long min, long max) {
        return MathUtils.clamp(value, min, max);
    }
}

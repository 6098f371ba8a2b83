/*
 * Hands out a shared static counter that cycles through 0 to 7, the first call returning 1.
 */
package ly.img.android.pesdk.ui.widgets;

public abstract class CyclicCounter {
    private static int counter;

    public static final int next() {
        return advance();
    }

    private static final int advance() {
        // The modulo keeps the stored value in 0..7, so the counter wraps from 7 back to 0 and
        // never overflows.
        return counter = (counter + 1) % 8;
    }
}

/*
 * Holds one shared instance with no state; the private constructor prevents creating others.
 */
package ly.img.android.pesdk.utils;

public final class Sentinel {
    public static final Sentinel instance = new Sentinel();
    private Sentinel() {

    }
}

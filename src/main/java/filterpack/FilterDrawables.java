/*
 * Holds the drawable ids of the LUT images, each read straight from the generated R class. The
 * field names mirror the imgly_lut ids that FilterPacks lists as rows.
 */
package filterpack;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FilterDrawables {
    public static final int lutSeventies = R.drawable.imgly_lut_seventies;
    public static final int lutSin = R.drawable.imgly_lut_sin;
    public static final int lutSoft = R.drawable.imgly_lut_soft;
    public static final int lutSteel = R.drawable.imgly_lut_steel;
    public static final int lutSummer = R.drawable.imgly_lut_summer;
    public static final int lutSunset = R.drawable.imgly_lut_sunset;
    public static final int lutTender = R.drawable.imgly_lut_tender;
    public static final int lutTexas = R.drawable.imgly_lut_texas;
    public static final int lutTwilight = R.drawable.imgly_lut_twilight;
    public static final int lutWinter = R.drawable.imgly_lut_winter;
    public static final int lutX400 = R.drawable.imgly_lut_x400;

    /**
     * Only static fields are read, so the private constructor leaves no way to make an instance.
     */
    private FilterDrawables() {
    }
}

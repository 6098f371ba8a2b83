/*
 * Mirrors the drawable ids of the twelve adjustment option icons (brightness through sharpness) as
 * constants of the adjustment package. Each holds the same int as its R.drawable field, so code
 * reading them needs no import of the app's R class.
 */
package adjustment;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AdjustmentIcons {
    /**
     * Each constant keeps the drawable's full resource name, so a lookup by name in R and here
     * gives the same id.
     */
    public static final int imgly_icon_option_adjust_brightness = R.drawable.imgly_icon_option_adjust_brightness;
    public static final int imgly_icon_option_adjust_contrast = R.drawable.imgly_icon_option_adjust_contrast;
    public static final int imgly_icon_option_adjust_saturation = R.drawable.imgly_icon_option_adjust_saturation;
    public static final int imgly_icon_option_adjust_clarity = R.drawable.imgly_icon_option_adjust_clarity;
    public static final int imgly_icon_option_adjust_shadows = R.drawable.imgly_icon_option_adjust_shadows;
    public static final int imgly_icon_option_adjust_highlights = R.drawable.imgly_icon_option_adjust_highlights;
    public static final int imgly_icon_option_adjust_exposure = R.drawable.imgly_icon_option_adjust_exposure;
    public static final int imgly_icon_option_adjust_gamma = R.drawable.imgly_icon_option_adjust_gamma;
    public static final int imgly_icon_option_adjust_blacks = R.drawable.imgly_icon_option_adjust_blacks;
    public static final int imgly_icon_option_adjust_whites = R.drawable.imgly_icon_option_adjust_whites;
    public static final int imgly_icon_option_adjust_temperature = R.drawable.imgly_icon_option_adjust_temperature;
    public static final int imgly_icon_option_adjust_sharpness = R.drawable.imgly_icon_option_adjust_sharpness;

    /**
     * The private constructor keeps the holder from being instantiated; only its static fields are
     * used.
     */
    private AdjustmentIcons() {
    }
}

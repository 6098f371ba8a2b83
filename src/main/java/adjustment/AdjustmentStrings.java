/*
 * Holds the string resource ids of the adjustments panel as constants of the adjustment package:
 * its title, one button title for each of the twelve adjustments and the reset button's title.
 * Every field copies the int of its R.string entry, so the two always compare equal.
 */
package adjustment;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AdjustmentStrings {
    /**
     * The one field not named after its resource: it carries the panel's title under the name
     * toolName.
     */
    public static final int toolName = R.string.pesdk_adjustments_title_name;
    public static final int pesdk_adjustment_button_brightness_title_name = R.string.pesdk_adjustment_button_brightness_title_name;
    public static final int pesdk_adjustment_button_contrast_title_name = R.string.pesdk_adjustment_button_contrast_title_name;
    public static final int pesdk_adjustment_button_saturation_title_name = R.string.pesdk_adjustment_button_saturation_title_name;
    public static final int pesdk_adjustment_button_clarity_title_name = R.string.pesdk_adjustment_button_clarity_title_name;
    public static final int pesdk_adjustment_button_shadows_title_name = R.string.pesdk_adjustment_button_shadows_title_name;
    public static final int pesdk_adjustment_button_highlights_title_name = R.string.pesdk_adjustment_button_highlights_title_name;
    public static final int pesdk_adjustment_button_exposure_title_name = R.string.pesdk_adjustment_button_exposure_title_name;
    public static final int pesdk_adjustment_button_gamma_title_name = R.string.pesdk_adjustment_button_gamma_title_name;
    public static final int pesdk_adjustment_button_blacks_title_name = R.string.pesdk_adjustment_button_blacks_title_name;
    public static final int pesdk_adjustment_button_whites_title_name = R.string.pesdk_adjustment_button_whites_title_name;
    public static final int pesdk_adjustment_button_temperature_title_name = R.string.pesdk_adjustment_button_temperature_title_name;
    public static final int pesdk_adjustment_button_sharpness_title_name = R.string.pesdk_adjustment_button_sharpness_title_name;
    /**
     * Reset has a title here but no icon among the adjustment icons, unlike the twelve adjustment
     * buttons.
     */
    public static final int pesdk_adjustment_button_reset_title_name = R.string.pesdk_adjustment_button_reset_title_name;

    /**
     * Not instantiable; the class only carries static ids.
     */
    private AdjustmentStrings() {
    }
}

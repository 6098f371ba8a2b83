/*
 * Gathers the string resource ids that the text design tool shows: the display names of its design
 * assets and the labels of its option buttons. Callers read the fields as plain ints and resolve
 * them through the app's resources.
 */
package textdesignresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TextDesignStrings {
    /**
     * Asset display names run from here through multiline, and each field name is a shortened form
     * of the resource entry it points at.
     */
    public static final int blocks = R.string.pesdk_textDesign_asset_blocks;
    public static final int rotated = R.string.pesdk_textDesign_asset_rotated;
    public static final int blocksLight = R.string.pesdk_textDesign_asset_blocks_light;
    public static final int equalWidth = R.string.pesdk_textDesign_asset_equal_width;
    public static final int masked = R.string.pesdk_textDesign_asset_masked;
    public static final int celebrate = R.string.pesdk_textDesign_asset_celebrate;
    public static final int sunshine = R.string.pesdk_textDesign_asset_sunshine;
    public static final int maskedBadge = R.string.pesdk_textDesign_asset_masked_badge;
    public static final int blocksCondensed = R.string.pesdk_textDesign_asset_blocks_condensed;
    public static final int celebrateSimple = R.string.pesdk_textDesign_asset_celebrate_simple;
    public static final int equalWidthFat = R.string.pesdk_textDesign_asset_equal_width_fat;
    public static final int watercolor = R.string.pesdk_textDesign_asset_watercolor;
    public static final int particles = R.string.pesdk_textDesign_asset_particles;
    public static final int maskedSpeechBubble = R.string.pesdk_textDesign_asset_masked_speech_bubble;
    public static final int maskedSpeechBubbleComic = R.string.pesdk_textDesign_asset_masked_speech_bubble_comic;
    public static final int multiline = R.string.pesdk_textDesign_asset_multiline;
    /**
     * The option labels start here. toggleOptionName reads the shared common toggle string, the
     * same entry that ui.UiStrings.toggleOptionName points at, so one text change alters both
     * labels.
     */
    public static final int toggleOptionName = R.string.pesdk_common_button_toggle;
    public static final int editTextOptionName = R.string.pesdk_textDesign_button_editText;
    public static final int fontOptionName = R.string.pesdk_textDesign_button_font;

    /**
     * A private constructor keeps the holder from being instantiated outside this class.
     */
    private TextDesignStrings() {
    }
}

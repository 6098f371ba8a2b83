/*
 * Gives the text design drawables short Java names, one int field per R.drawable entry. Most field
 * names are the drawable name without the imgly_text_design_ prefix, written in camel case. The
 * values are fixed when the class loads, and the class only holds constants.
 */
package textdesignresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TextDesignDrawables {
    public static final int blocks = R.drawable.imgly_text_design_blocks;
    public static final int rotated = R.drawable.imgly_text_design_rotated;
    public static final int blocksLight = R.drawable.imgly_text_design_blocks_light;
    public static final int equalWidth = R.drawable.imgly_text_design_equal_width;
    public static final int masked = R.drawable.imgly_text_design_masked;
    public static final int celebrate = R.drawable.imgly_text_design_celebrate;
    public static final int sunshine = R.drawable.imgly_text_design_sunshine;
    /**
     * maskedBadge, maskedSpeechBubble and maskedSpeechBubbleComic are separate ids beside masked,
     * and no field is derived from another.
     */
    public static final int maskedBadge = R.drawable.imgly_text_design_masked_badge;
    public static final int blocksCondensed = R.drawable.imgly_text_design_blocks_condensed;
    public static final int celebrateSimple = R.drawable.imgly_text_design_celebrate_simple;
    public static final int equalWidthFat = R.drawable.imgly_text_design_equal_width_fat;
    public static final int watercolor = R.drawable.imgly_text_design_watercolor;
    public static final int particles = R.drawable.imgly_text_design_particles;
    public static final int maskedSpeechBubble = R.drawable.imgly_text_design_masked_speech_bubble;
    public static final int maskedSpeechBubbleComic = R.drawable.imgly_text_design_masked_speech_bubble_comic;
    public static final int multiline = R.drawable.imgly_text_design_multiline;
    /**
     * fontOptionIcon is the one entry outside the imgly_text_design_ set, pointing at an icon
     * drawable instead.
     */
    public static final int fontOptionIcon = R.drawable.imgly_icon_font_option;

    /**
     * The private constructor means the class is only read through its static fields.
     */
    private TextDesignDrawables() {
    }
}

/*
 * Gives the text designs' image drawables stable int names in two groups. The banderole group has
 * two plain entries plus a primary and secondary celebrate pair. The mask group has a default, a
 * badge, two speech bubbles and three watercolor entries. Every value is its R.drawable id, fixed
 * at class load.
 */
package textdesignres;

import jp.forkiz.app.R;

/** The banderole and mask images of the text designs; each points at its R entry. */
public final class BanderoleImages {
    public static final int FIRST = R.drawable.imgly_text_design_banderole_1;
    public static final int SECOND = R.drawable.imgly_text_design_banderole_2;
    public static final int CELEBRATE_PRIMARY = R.drawable.imgly_text_design_banderole_celebrate_1;
    public static final int CELEBRATE_SECONDARY = R.drawable.imgly_text_design_banderole_celebrate_2;

    /**
     * Masks are separated from banderoles only by field order and naming, since both are plain
     * drawable ids.
     */
    public static final int MASK_DEFAULT = R.drawable.imgly_text_design_mask_default;
    public static final int MASK_BADGE = R.drawable.imgly_text_design_mask_badge;
    public static final int MASK_SPEECH_BUBBLE = R.drawable.imgly_text_design_mask_speech_bubble;
    public static final int MASK_SPEECH_BUBBLE_COMIC = R.drawable.imgly_text_design_mask_speech_bubble_comic;
    public static final int MASK_WATERCOLOR_1 = R.drawable.imgly_text_design_mask_watercolor_1;
    public static final int MASK_WATERCOLOR_2 = R.drawable.imgly_text_design_mask_watercolor_2;
    public static final int MASK_WATERCOLOR_3 = R.drawable.imgly_text_design_mask_watercolor_3;

    /**
     * The private constructor leaves the static fields as the only way to use the class.
     */
    private BanderoleImages() {
    }
}

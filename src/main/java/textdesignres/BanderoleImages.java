package textdesignres;

import jp.forkiz.app.R;

/** The banderole images of the block text designs; each points at its R entry. */
public final class BanderoleImages {
    public static final int FIRST = R.drawable.imgly_text_design_banderole_1;
    public static final int SECOND = R.drawable.imgly_text_design_banderole_2;
    public static final int CELEBRATE_PRIMARY = R.drawable.imgly_text_design_banderole_celebrate_1;
    public static final int CELEBRATE_SECONDARY = R.drawable.imgly_text_design_banderole_celebrate_2;

    private BanderoleImages() {
    }
}

package textdesign;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TextDesignStrings {
    public static final int toolName = R.string.pesdk_textDesign_title_name;

    private TextDesignStrings() {
    }
}

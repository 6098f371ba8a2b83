package text;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TextStrings {
    public static final int toolName = R.string.pesdk_text_title_name;

    private TextStrings() {
    }
}

package trim;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class DurationStrings {
    public static final int toolName = R.string.pesdk_trim_title_name;
    public static final int trimTitle = R.string.pesdk_trim_title_name;
    public static final int totalTimeFormat = R.string.pesdk_composition_text_totalTime;
    public static final int trimTimeFormat = R.string.pesdk_composition_text_trimTime;

    private DurationStrings() {
    }
}

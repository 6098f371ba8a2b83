package trimresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class DurationStrings {
    public static final int positionFormat = R.string.pesdk_trim_text_position;
    public static final int durationFormat = R.string.pesdk_trim_text_duration;

    private DurationStrings() {
    }
}

package frame;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameStrings {
    public static final int toolName = R.string.pesdk_frame_title_name;

    private FrameStrings() {
    }
}

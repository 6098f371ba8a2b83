package frameresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameIds {
    public static final int image = R.id.image;
    public static final int label = R.id.label;
    public static final int contentHolder = R.id.contentHolder;

    private FrameIds() {
    }
}

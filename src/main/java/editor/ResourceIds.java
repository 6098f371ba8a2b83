package editor;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int bottomBar = R.id.bottomBar;
    public static final int designList = R.id.designList;

    private ResourceIds() {
    }
}

package sharedresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int ASPECT_LIST = R.id.aspectList;

    private ResourceIds() {
    }
}

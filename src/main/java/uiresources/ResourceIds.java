package uiresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int optionList = R.id.optionList;

    private ResourceIds() {
    }
}

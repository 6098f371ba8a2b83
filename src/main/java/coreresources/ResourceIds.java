package coreresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int label = R.id.label;
    public static final int color = R.id.color;
    public static final int contentHolder = R.id.contentHolder;
    public static final int optionIcon = R.id.optionIcon;

    private ResourceIds() {
    }
}

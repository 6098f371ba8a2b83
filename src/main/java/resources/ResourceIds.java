package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int toolList = R.id.toolList;
    public static final int optionList = R.id.optionList;
    public static final int trueButton = R.id.trueButton;
    public static final int falseButton = R.id.falseButton;
    public static final int dismissArea = R.id.dismissArea;
    public static final int title = R.id.title;
    public static final int message = R.id.message;
    public static final int contentView = R.id.contentView;
    public static final int tabList = R.id.tabList;
    public static final int editorRoot = R.id.editorRoot;

    private ResourceIds() {
    }
}

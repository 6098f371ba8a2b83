package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ResourceIds {
    public static final int SEEK_BAR = R.id.seekBar;
    public static final int popupTitle = R.id.popupTitle;
    public static final int popupText = R.id.popupText;
    public static final int popupButton = R.id.popupButton;
    public static final int popupCloseButton = R.id.popupCloseButton;
    public static final int titleContent = R.id.titleContent;
    public static final int tabBar = R.id.tabBar;
    public static final int LABEL = R.id.progressLabel;

    private ResourceIds() {
    }
}

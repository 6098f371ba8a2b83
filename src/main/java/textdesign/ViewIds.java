package textdesign;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ViewIds {
    public static final int textInput = R.id.textInput;
    public static final int contentView = R.id.contentView;
    public static final int colorList = R.id.colorList;
    public static final int inputContainer = R.id.inputContainer;
    public static final int optionList = R.id.optionList;

    private ViewIds() {
    }
}

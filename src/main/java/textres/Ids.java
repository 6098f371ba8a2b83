package textres;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Ids {
    public static final int textInput = R.id.textInput;
    public static final int optionsView = R.id.optionsView;
    public static final int previewContainer = R.id.previewContainer;
    public static final int expandView = R.id.expandView;
    public static final int fontList = R.id.fontList;

    private Ids() {
    }
}

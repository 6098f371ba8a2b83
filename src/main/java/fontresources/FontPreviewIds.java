package fontresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FontPreviewIds {
    public static final int previewText = R.id.previewText;
    public static final int label = R.id.label;
    public static final int contentHolder = R.id.contentHolder;

    private FontPreviewIds() {
    }
}

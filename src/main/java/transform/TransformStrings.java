package transform;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TransformStrings {
    public static final int toolName = R.string.pesdk_transform_title_name;

    private TransformStrings() {
    }
}

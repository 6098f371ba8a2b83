package composition;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class CompositionStrings {
    public static final int toolName = R.string.pesdk_composition_title_name;

    private CompositionStrings() {
    }
}

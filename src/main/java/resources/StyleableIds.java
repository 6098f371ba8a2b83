package resources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class StyleableIds {
    public static final int[] HorizontalListView = R.styleable.HorizontalListView;
    public static final int HorizontalListView_animated = R.styleable.HorizontalListView_animated;

    private StyleableIds() {
    }
}

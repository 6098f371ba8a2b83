package ic;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class d_2 {
    public static final int q = R.id.optionList;

    private d_2() {
    }
}

package Ac;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class b_2 {
    public static final int f = R.id.quickOptionList;

    private b_2() {
    }
}

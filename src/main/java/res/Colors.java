package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Colors {
    public static final int thumbColor = R.color.thumbColor;
    public static final int textColor = R.color.textColor;

    private Colors() {
    }
}

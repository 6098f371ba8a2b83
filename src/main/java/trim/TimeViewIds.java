package trim;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TimeViewIds {
    public static final int trimTime = R.id.trimTime;
    public static final int totalTime = R.id.totalTime;

    private TimeViewIds() {
    }
}

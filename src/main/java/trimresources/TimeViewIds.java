package trimresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class TimeViewIds {
    public static final int durationLabel = R.id.durationLabel;
    public static final int positionLabel = R.id.positionLabel;
    public static final int trimSlider = R.id.trimSlider;
    public static final int playToggle = R.id.playToggle;

    private TimeViewIds() {
    }
}

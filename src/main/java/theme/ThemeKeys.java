package theme;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class ThemeKeys {
    public static final int ThemeColorKey = R.attr.ThemeColorKey;
    public static final int ThemePlayColorKey = R.attr.ThemePlayColorKey;
    public static final int SliderKnobsColor = R.attr.SliderKnobsColor;
    public static final int SliderKnobTextColor = R.attr.SliderKnobTextColor;

    private ThemeKeys() {
    }
}

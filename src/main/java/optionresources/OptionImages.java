package optionresources;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OptionImages {
    public static final int colorFillBase = R.drawable.imgly_icon_color_fill_base;
    public static final int colorFillOverlay = R.drawable.imgly_icon_color_fill_overlay;

    private OptionImages() {
    }
}
